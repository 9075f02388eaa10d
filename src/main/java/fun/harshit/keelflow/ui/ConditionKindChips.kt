/*
 * Draws a chip for each of three condition kinds and stores the chosen kind's key, not its label,
 * in kindState.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.Chip

internal class ConditionKindChips(
    private val kindState: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // ConditionDialogBody gives "time" and "days" their own fields, and "cmp" falls through to
        // its compare branch.
        listOf("cmp" to "Compare", "time" to "Time window", "days" to "Weekdays").forEach { (k, label) ->
            Chip(label, selected = kindState.value == k, onClick = { setKind(kindState, k) })
        }
    }
    private companion object {
        fun setKind(kindState: MutableState<String>, k: String) {
            kindState.value = k
        }
    }
}
