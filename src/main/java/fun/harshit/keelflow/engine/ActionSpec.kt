/*
 * Describes an action's input and output fields, sensitivity (SENSITIVE unless set), read-only
 * flag and required names; label defaults to name.
 */
package `fun`.harshit.keelflow.engine

data class ActionSpec(
    val name: String,
    val label: String = name,
    val description: String = "",
    val fields: List<FieldSpec> = emptyList(),
    val outputs: List<FieldSpec> = emptyList(),
    val sensitivity: Sensitivity = Sensitivity.SENSITIVE,
    val readOnly: Boolean = false,
    val requires: List<String> = emptyList()
)
