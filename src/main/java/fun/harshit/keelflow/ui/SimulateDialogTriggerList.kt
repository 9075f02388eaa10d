/*
 * Draws one selectable chip per trigger of the flow, labelled provider.name, and marks the chip
 * whose position matches `selState`.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.Chip
import `fun`.harshit.keelflow.engine.Flow

@Composable
internal fun SimulateDialogTriggerList(
    flow: Flow,
    selState: MutableState<Int>,
) {
        // Which trigger to simulate.
        var counter = 0
        for (tr in flow.triggers) {
            // `i` is read once per loop pass, so each click lambda keeps its own index: the first
            // trigger is 0 and the third is 2.
            val i = counter++
            Chip(text = "${tr.provider}.${tr.name}", selected = selState.value == i, onClick = { selState.value = i }, modifier = Modifier)
        }
}
