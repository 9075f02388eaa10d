/*
 * Offers up to twelve variable chips built from the sample event and the flow. Tapping a chip
 * appends a `{{name}}` placeholder to one text argument of the current action step and stores the
 * resulting copy in `sState`.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.Chip
import `fun`.harshit.keelflow.engine.ActionSpec
import `fun`.harshit.keelflow.engine.ActionStep
import `fun`.harshit.keelflow.engine.FieldType
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.Step

@Composable
internal fun StepDialogVarOptions(
    spec: ActionSpec?,
    step: Step,
    lastField: MutableState<String>,
    sState: MutableState<Step>,
    sample: Map<String, String>,
    flow: Flow,
) {
        // Only the first 12 names are shown, and no chip is ever drawn as selected.
        for (v in stepDialogVars(sample, flow).take(12)) {
            Chip(text = v, selected = false, onClick = { insertVariable(spec, step, v, lastField, sState) }, modifier = Modifier)
        }
}

private fun insertVariable(spec: ActionSpec?, step: Step, v: String, lastField: MutableState<String>, sState: MutableState<Step>) {
    // Insert {{var}} into the current action's default field.
    // Default field = the last tapped text field if still present,
    // else the spec's first free (non-ENUM) field.
    val fields = spec?.fields; val target = fields?.find { it.name == lastField.value } ?: fields?.firstOrNull { it.type != FieldType.ENUM }
    if(target != null) {
        // The placeholder is added to the end of the existing value. For example, an argument "Hi
        // " with `v` = "name" becomes "Hi {{name}}", and an argument that does not exist yet
        // starts from an empty string.
        val a = step as ActionStep; sState.value = a.copy(args = a.args + (target.name to (a.args[target.name] ?: "") + "{{" + v + "}}"))
    }
}
