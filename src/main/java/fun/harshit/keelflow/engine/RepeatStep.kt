/*
 * Step holding a count kept as text and nested body steps.
 */
package `fun`.harshit.keelflow.engine

data class RepeatStep(
    override val id: String,
    override val label: String = "",
    override val guard: Condition? = null,
    val count: String,
    val body: List<Step>,
) : Step()
