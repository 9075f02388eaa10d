/*
 * Sealed base giving every step an id, a label and an optional guard.
 */
package `fun`.harshit.keelflow.engine

sealed class Step {
    abstract val id: String
    abstract val label: String
    abstract val guard: Condition?
}
