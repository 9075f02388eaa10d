/*
 * Draws the form for one server-side Python trigger from state holders owned by the caller, so
 * every keystroke writes straight into shared state. On each recomposition it builds a trigger
 * from the current fields and runs validate, and the result both shows an error and turns Save on
 * or off. Each button hands its state holders to a private launcher, which starts a coroutine in
 * the given scope and calls the matching server helper. Save and delete report through the list
 * and message holders; dry-run and logs are given the output holder, whose text is drawn at the
 * bottom.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.ActionButton
import app.ui.AppTheme
import app.ui.ButtonStyle
import app.ui.InfoText
import app.ui.SwitchRow
import app.ui.TextField
import `fun`.harshit.keelflow.engine.PythonTrigger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Editor form for a server-side Python script: name, source, cron schedule or
 * server event, enabled flag and sample data, followed by buttons that save,
 * test, show logs for and delete the script on the server.
 */
@Composable
internal fun ColumnScope.PythonEditorContent(
    nameState: MutableState<String>,
    sourceState: MutableState<String>,
    scheduleState: MutableState<String>,
    onEventState: MutableState<String>,
    enabledState: MutableState<Boolean>,
    sampleState: MutableState<String>,
    scope: CoroutineScope,
    listState: MutableState<List<PythonTrigger>>,
    msgState: MutableState<String>,
    outState: MutableState<String>,
) {
    // The field accepts any text; the label only describes the expected form, and the validate
    // result below reports a mismatch.
    TextField(
        value = nameState.value,
        onValueChange = { value -> nameState.value = value },
        label = "Name (lowercase, digits, _)",
        singleLine = true,
    )
    TextField(
        value = sourceState.value,
        onValueChange = { value -> sourceState.value = value },
        label = "Python source",
        maxLines = 10,
    )
    // Schedule and event are separate fields. Nothing in this form clears one when the other is
    // filled.
    TextField(
        value = scheduleState.value,
        onValueChange = { value -> scheduleState.value = value },
        label = "Cron schedule (5 fields), or leave empty",
        singleLine = true,
    )
    TextField(
        value = onEventState.value,
        onValueChange = { value -> onEventState.value = value },
        label = "Or run when this server event fires",
        singleLine = true,
    )
    SwitchRow(
        title = "Enabled",
        checked = enabledState.value,
        onCheckedChange = { value -> enabledState.value = value },
    )
    // This field is the params holder from PythonContent and feeds only the dry-run.
    TextField(
        value = sampleState.value,
        onValueChange = { value -> sampleState.value = value },
        label = "Sample data for Test (JSON)",
        maxLines = 2,
    )
    // Validation runs on every recomposition against the current field values, so the
    // message appears and disappears as the user types. A null result means no message is
    // drawn.
    val validationError = currentTrigger(nameState, sourceState, scheduleState, onEventState, enabledState)
        .validate()
    if (validationError != null) {
        // Only Save is gated by this error; Test, Show logs and Delete stay clickable while it
        // shows.
        InfoText(validationError, color = AppTheme.danger)
    }
    // Save sends every trigger field except the sample data. Its results go to listState
    // and msgState, never to outState. It waits until the fields validate.
    ActionButton(
        text = "Save to server",
        onClick = {
            saveOnServer(
                scope, nameState, sourceState, scheduleState, onEventState,
                enabledState, listState, msgState
            )
        },
        enabled = validationError == null,
    )
    // The dry-run uses only the name, source and sample data. The schedule, event and
    // enabled flag play no part in it.
    ActionButton(
        text = "Test (dry-run on server)",
        onClick = { launchDryRun(scope, nameState, sourceState, sampleState, outState) },
        style = ButtonStyle.Tonal,
    )
    // Logs are requested by the name field alone, so they belong to whatever name is typed, even
    // one never saved.
    ActionButton(
        text = "Show logs",
        onClick = { launchShowLogs(scope, nameState, outState) },
        style = ButtonStyle.Ghost,
    )
    // Delete also keys on the typed name and updates the list and message, the same holders that
    // Refresh list uses.
    ActionButton(
        text = "Delete on server",
        onClick = { launchDelete(scope, nameState, listState, msgState) },
        style = ButtonStyle.Ghost,
    )
    // Output is shown only when it is not blank, so an empty or whitespace-only result
    // hides the block entirely.
    if (outState.value.isNotBlank()) {
        // Dry-run and logs both receive outState, so this single block is shared between their
        // results.
        Text(
            text = outState.value,
            color = AppTheme.text,
            style = AppTheme.type.code,
        )
    }
}

/**
 * Each helper starts a fresh coroutine in the caller's scope, so onClick returns at once.
 * Nothing stops a second click from launching another coroutine while the first still runs.
 * All of them are cancelled with the scope.
 */
private fun launchShowLogs(
    scope: CoroutineScope,
    nameState: MutableState<String>,
    outState: MutableState<String>,
) {
    // The MutableState objects are passed rather than their values, so the task reads the
    // fields when it runs, not when the button was pressed.
    scope.launch {
        // The call is made inside the coroutine, so onClick has already returned when it runs.
        fetchPythonLogs(nameState, outState)
    }
}

/**
 * The same launch shape as the other helpers; listState and msgState are passed on so the outcome
 * reaches PythonContent's list and message line.
 */
private fun launchDelete(
    scope: CoroutineScope,
    nameState: MutableState<String>,
    listState: MutableState<List<PythonTrigger>>,
    msgState: MutableState<String>,
) {
    // The launched job is not kept, so a delete cannot be cancelled or awaited from here.
    scope.launch {
        // Delete and save also receive the scope itself, unlike dry-run and logs.
        deletePython(nameState, listState, msgState, scope)
    }
}

/**
 * Dry-run reads name, source and sample when the coroutine runs, not at tap time.
 */
private fun launchDryRun(
    scope: CoroutineScope,
    nameState: MutableState<String>,
    sourceState: MutableState<String>,
    sampleState: MutableState<String>,
    outState: MutableState<String>,
) {
    scope.launch {
        // Results go to outState only, leaving the trigger list and the message line unchanged.
        testPython(nameState, sourceState, sampleState, outState)
    }
}

/**
 * Launched from Save, which is enabled only while validate returns null at composition time.
 */
private fun saveOnServer(
    scope: CoroutineScope,
    nameState: MutableState<String>,
    sourceState: MutableState<String>,
    scheduleState: MutableState<String>,
    onEventState: MutableState<String>,
    enabledState: MutableState<Boolean>,
    listState: MutableState<List<PythonTrigger>>,
    msgState: MutableState<String>,
) {
    scope.launch {
        // The fields are read inside the coroutine, so an edit made between the tap and this call
        // is what gets sent.
        savePython(
            nameState, sourceState, scheduleState, onEventState,
            enabledState, listState, msgState, scope
        )
    }
}
