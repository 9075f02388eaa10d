/*
 * Renders a flow's guard as one row per condition, each with a remove button, and then an Add
 * condition button. Adding only sets condDialog to true, so a dialog elsewhere does the work.
 * Removing is handled by ConditionRowContent, which writes a rebuilt flow through edit into json
 * and dirty.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.ui.ActionButton
import app.ui.AppIcons
import app.ui.ButtonStyle
import app.ui.InputRow
import `fun`.harshit.keelflow.engine.Condition
import `fun`.harshit.keelflow.engine.Conditions
import `fun`.harshit.keelflow.engine.Flow

@Composable
internal fun ColumnScope.ConditionListContent(
    flow: Flow,
    condDialog: MutableState<Boolean>,
    json: MutableState<String>,
    dirty: MutableState<Boolean>,
) {
    // an And guard lists its items, any other guard is a single item
    val parts = (flow.guard as? Condition.And)?.items ?: flow.guard?.let { listOf(it) } ?: emptyList()
    // Each row gets the whole parts list and its own index, so its remove handler can rebuild the
    // guard without that item. A null guard gives no rows.
    parts.forEachIndexed { i, p ->
        InputRow(Conditions.describe(p), trailing = { ConditionRowContent(parts, i, json, dirty, flow) })
    }
    // This is keyed on condDialog, so the lambda is rebuilt only when a different state object is
    // passed in.
    val onClick = remember(condDialog) { {
        condDialog.value = true

    }}
    ActionButton(
        "Add condition", onClick,
        style = ButtonStyle.Tonal, leadingIcon = AppIcons.Add
    )
}
