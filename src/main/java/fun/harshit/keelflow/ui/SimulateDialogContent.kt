/*
 * Lays out the inputs for simulating a flow: a row of chips that picks one of the flow's triggers,
 * and a free-text box for the event's fields. Both inputs write straight into the caller's state,
 * which keeps the selected trigger index and the raw text.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.ChipRow
import app.ui.TextField
import `fun`.harshit.keelflow.engine.Flow

@Composable
internal fun SimulateDialogContent(
    selState: MutableState<Int>,
    rawState: MutableState<String>,
    flow: Flow,
) {
        ChipRow(modifier = Modifier) {
            // Each chip sets `selState` to its trigger's position in `flow.triggers`.
            SimulateDialogTriggerList(flow, selState)
        }
        // The text is stored exactly as typed, and nothing here splits it into name=value pairs.
        TextField(
            value = rawState.value,
            onValueChange = { applyRaw(rawState, it) },
            modifier = Modifier,
            minLines = 3,
            label = "Event fields (name=value per line)",
        )
}

private fun applyRaw(state: MutableState<String>, s: String) { state.value = s }
