/*
 * A step carrying a variable name and a string value.
 */
package `fun`.harshit.keelflow.engine

data class SetVarStep(
    override val id: String,
    override val label: String = "",
    override val guard: Condition? = null,
    val name: String,
    val value: String,
) : Step()
