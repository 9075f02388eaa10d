package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.Chip
import `fun`.harshit.keelflow.engine.Flow

private class SimulateDialogTriggerList(
    val flow: Flow,
    val selState: MutableState<Int>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
    val c = p1; val t = p2
    if(!(((t)and(3)) == 2 && c.skipping)) {
        // Which trigger to simulate.
        var i1 = (0)
        // A chip's index is the trigger's position in flow.triggers, so a stored selection points
        // to the right trigger only while that order holds.
        for (tr in flow.triggers) {
            val i = (i1++)
            // Each click captures the per-iteration i, never the running counter.
            Chip(text = "${tr.provider}.${tr.name}", selected = simulateSelectionValue(selState) == i, onClick = { setSimulateSelection(selState, i) }, modifier = Modifier)
        }
    }
    }
}
