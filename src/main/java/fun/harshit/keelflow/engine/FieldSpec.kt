package `fun`.harshit.keelflow.engine

/**
 * One editable input on a catalog action. [name] is the parameter key and the
 * default [label]; [enumValues] lists the allowed choices; [secret] marks a
 * secret value; [kind], [sample] and [hint] are optional extra text.
 */
data class FieldSpec(
    val name: String,
    val label: String = name,
    val type: FieldType = FieldType.TEXT,
    val required: Boolean = false,
    val enumValues: List<String> = emptyList(),
    val kind: String = "",
    val secret: Boolean = false,
    val sample: String = "",
    val hint: String = "",
)
