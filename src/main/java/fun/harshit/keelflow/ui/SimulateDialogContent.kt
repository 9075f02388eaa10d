package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.Surface
import app.ui.TextField
import `fun`.harshit.keelflow.engine.Flow

/**
 * Simulation dialog body: pick one trigger, then enter event fields as raw text. Both values live
 * in state owned by the caller.
 */
private class SimulateDialogContent(
    val selState: MutableState<Int>,
    val rawState: MutableState<String>,
    val flow: Flow,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
    val c = p2; val t = p3
    if(!(((t)and(17)) == 16 && c.skipping)) {
        Surface(children = {
            SimulateDialogTriggerList(flow, selState)(it, 0)
        }, modifier = Modifier)
        // The text is stored exactly as typed. Nothing here splits it into name=value pairs.
        TextField(
            value = simulateRawValue(rawState),
            onValueChange = { applyRaw(rawState, it) },
            modifier = Modifier,
            minLines = 3,
            label = "Event fields (name=value per line)",
        )
    }
    }

    companion object {
        internal fun applyRaw(state: MutableState<String>, s: String) { setSimulateRaw(state, s) }
    }
}
