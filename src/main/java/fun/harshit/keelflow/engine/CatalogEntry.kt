package `fun`.harshit.keelflow.engine

/** One catalog entry: a recipe plus its presentation + sensitivity. */
data class CatalogEntry(
    val id: String,
    val title: String,
    val app: String,
    val description: String,
    val sensitivity: String,
    val pollEverySec: Int,
    val fields: List<FieldSpec>,
    val itemFields: List<FieldSpec>,
    val hasItems: Boolean,
    val conditions: List<String>,
    val isFamily: Boolean,
    val example: Map<String, String>, // suggested values keyed by field name
) {
    /** Turn this catalog entry into a [TriggerSpec], using [example] values as field samples. */
    fun toTrigger(): TriggerSpec = TriggerSpec(
        name = id,
        label = title.ifBlank { id },
        description = description,
        fields = fields.map { it.copy(sample = example[it.name] ?: it.sample) },
        group = app,
    )
}
