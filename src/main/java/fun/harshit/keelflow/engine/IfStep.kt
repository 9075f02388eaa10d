package `fun`.harshit.keelflow.engine

/** Branch: if [cond] then run [then] else run [otherwise]. */
data class IfStep(
    override val id: String,
    override val label: String = "",
    override val guard: Condition? = null,
    val cond: Condition,
    val then: List<Step> = emptyList(),
    val otherwise: List<Step> = emptyList(),
) : Step()
