/*
 * Renders the flow's steps with edit, move, delete and add-after callbacks, followed by an Add
 * step button. Move and delete build a new steps list with move and replaceIn and save it through
 * edit into json and dirty. Edit and add only set editStepId or addStepTo, leaving the work to a
 * dialog elsewhere.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.ui.ActionButton
import app.ui.AppIcons
import app.ui.ButtonStyle
import app.ui.InfoText
import `fun`.harshit.keelflow.engine.Flow

@Composable
internal fun ColumnScope.StepListContent(
    flow: Flow,
    editStepId: MutableState<String?>,
    json: MutableState<String>,
    dirty: MutableState<Boolean>,
    addStepTo: MutableState<AddTarget?>,
) {
    if (flow.steps.isEmpty()) InfoText("No steps yet.")
    val setEditedStepId = remember(editStepId) { { v: String? -> editStepId.value = v } }
    // This is rebuilt whenever flow changes, so a move applies to the current steps and not to an
    // older copy of the flow.
    val moveStep = remember(json, dirty, flow) { { id: String, dir: Int ->
        val steps = move(flow.steps, id, dir)
        edit(json, dirty, flow.copy(steps = steps))
    }}
    val deleteStep = remember(json, dirty, flow) { { id: String ->
        val steps = replaceIn(flow.steps, id) { null }
        edit(json, dirty, flow.copy(steps = steps))
    }}
    val openStepTargetDialog = remember { { target: AddTarget ->
        addStepTo.value = target

    }}
    // On this path StepList supplies the AddTarget that onAddAfter receives.
    StepList(
        flow.steps, 0, onEdit = setEditedStepId, onMove = moveStep,
        onDelete = deleteStep,
        onAddAfter = openStepTargetDialog,
    )

    val openAppendStepDialog = remember { {
        // The append button always sends a target with a null id and "then". This differs from the
        // per-step targets that come from StepList.
        addStepTo.value = AddTarget(null, "then")

    }}
    ActionButton(
        "Add step", openAppendStepDialog,
        style = ButtonStyle.Tonal, leadingIcon = AppIcons.Add,
    )
}
