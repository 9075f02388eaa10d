/*
 * Builds the remove button for one guard condition. Clicking it drops the item at index i and
 * saves the resulting flow through edit.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.ui.AppIcons
import app.ui.IconButton
import `fun`.harshit.keelflow.engine.Condition
import `fun`.harshit.keelflow.engine.Flow

@Composable
internal fun ConditionRowContent(
    parts: List<Condition>,
    i: Int,
    json: MutableState<String>,
    dirty: MutableState<Boolean>,
    flow: Flow,
) {
    // This is keyed on every input, so the handler never uses an older parts list or flow.
    val onRemove = remember(parts, i, json, dirty, flow) { {
        val remaining = parts.filterIndexed { idx, _ -> idx != i }
        // An empty remainder clears the guard to null; otherwise the rest is wrapped in And. For
        // example, removing the only item of [c] gives null, and removing a from [a, b] gives
        // And([b]).
        edit(json, dirty,
            flow.copy(guard = remaining.takeIf { it.isNotEmpty() }?.let { Condition.And(it) }))
    }}
    IconButton(onRemove, "Remove condition", icon = AppIcons.Close)
}
