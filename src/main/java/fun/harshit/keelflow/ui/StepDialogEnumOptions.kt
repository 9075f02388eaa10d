/*
 * Shows one chip for each allowed value of an enum field. Tapping a chip stores that value in the
 * step's argument map, which replaces the step held in `sState`.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.Chip
import `fun`.harshit.keelflow.engine.ActionStep
import `fun`.harshit.keelflow.engine.FieldSpec
import `fun`.harshit.keelflow.engine.Step

@Composable
internal fun StepDialogEnumOptions(
    sState: MutableState<Step>,
    step: Step,
    spec: FieldSpec,
) {
        for (opt in spec.enumValues) {
            // The step must be an ActionStep, or this cast throws. The selected chip is the one
            // whose text equals the current argument under the field's name.
            Chip(text = opt, selected = (step as ActionStep).args[spec.name] == opt, onClick = { applyEnumArg(step, spec, opt, sState) }, modifier = Modifier)
        }
}

/**
 * Adding a pair to a map replaces any earlier value for that key, so each tap swaps the field's
 * value rather than adding to it.
 */
private fun applyEnumArg(step: Step, spec: FieldSpec, opt: String, sState: MutableState<Step>) { val a = step as ActionStep; sState.value = a.copy(args = a.args + (spec.name to opt)) }
