/*
 * Step data holding a Condition cond, a nested body of Steps, and maxIterations, which defaults to
 * 10.
 */
package `fun`.harshit.keelflow.engine

data class WhileStep(
    override val id: String,
    override val label: String = "",
    override val guard: Condition? = null,
    val cond: Condition,
    val maxIterations: Int = 10,
    val body: List<Step>,
) : Step()
