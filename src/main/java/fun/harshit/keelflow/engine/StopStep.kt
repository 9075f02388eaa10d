/*
 * Step with an optional message and a fail flag, off by default.
 */
package `fun`.harshit.keelflow.engine

data class StopStep(
    override val id: String,
    override val label: String = "",
    override val guard: Condition? = null,
    val message: String = "",
    val fail: Boolean = false,
) : Step()
