package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.Chip
import `fun`.harshit.keelflow.engine.ActionSpec
import `fun`.harshit.keelflow.engine.ActionStep
import `fun`.harshit.keelflow.engine.FieldType
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.Step

private class StepDialogVarOptions(
    val spec: ActionSpec?,
    val step: Step,
    val lastField: MutableState<String>,
    val sState: MutableState<Step>,
    val sample: Map<String, String>,
    val flow: Flow,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
    val c = p1; val t = p2
    if(!(((t)and(3)) == 2 && c.skipping)) {
        // At most twelve variables are offered. No chip is ever selected, because a tap inserts
        // text instead of choosing.
        for (v in stepDialogVars(sample, flow).take(12)) {
            Chip(text = v, selected = (false), onClick = { applyDefaultValue(spec, step, v, lastField, sState) }, modifier = Modifier)
        }
    }
    }

    companion object {
        internal fun applyDefaultValue(spec: ActionSpec?, step: Step, v: String, lastField: MutableState<String>, sState: MutableState<Step>) {
            // Insert {{var}} into the current action's default field.
            // Default field = the last tapped text field if still present,
            // else the spec's first free (non-ENUM) field.
            val fields = spec?.fields; val target = ((fields?.find { it.name == stepDialogLastFieldName(lastField) })?:((fields?.firstOrNull { it.type != FieldType.ENUM })))
            if(target != null) {
                // Appends to the field's current text, with a missing arg read as empty. Example:
                // "Hi " plus v "name" becomes "Hi {{name}}". Repeated taps keep appending.
                val a = step as ActionStep; setStepDialogValue(sState, a.copy(args = a.args + (target.name to (((a.args[target.name]?:(""))) + "{{" + v + "}}"))))
            }
        }
    }
}
