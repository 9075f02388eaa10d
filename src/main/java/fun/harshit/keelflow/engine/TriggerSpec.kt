/*
 * Describes a trigger as immutable data: label falls back to name, and params and fields default
 * to empty lists.
 */
package `fun`.harshit.keelflow.engine

data class TriggerSpec(
    val name: String,
    val label: String = name,
    val description: String = "",
    val params: List<FieldSpec> = emptyList(),
    val fields: List<FieldSpec> = emptyList(),
    val group: String = "",
    val needsListener: Boolean = false,
)
