package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.Chip
import `fun`.harshit.keelflow.engine.ActionStep
import `fun`.harshit.keelflow.engine.FieldSpec
import `fun`.harshit.keelflow.engine.Step

private class StepDialogEnumOptions(
    val sState: MutableState<Step>,
    val step: Step,
    val spec: FieldSpec,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
    val c = p1; val t = p2
    if(!(((t)and(3)) == 2 && c.skipping)) {
        for (opt in spec.enumValues) {
            // The cast assumes the step is an ActionStep; any other Step throws
            // ClassCastException.
            Chip(text = opt, selected = (step as ActionStep).args[spec.name] == opt, onClick = { applyEnumArg(step, spec, opt, sState) }, modifier = Modifier)
        }
    }
    }

    companion object {
        /**
         * The state gets a copy with this arg set to opt. Other args are kept, and the step itself
         * is never mutated.
         */
        internal fun applyEnumArg(step: Step, spec: FieldSpec, opt: String, sState: MutableState<Step>) { val a = step as ActionStep; setStepDialogValue(sState, a.copy(args = a.args + (spec.name to opt))) }
    }
}
