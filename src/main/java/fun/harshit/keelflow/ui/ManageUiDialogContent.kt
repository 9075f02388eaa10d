package `fun`.harshit.keelflow.ui

import E.Text
import H.Composer
import H.MutableState
import Z1.CoroutineScope
import Z1.launch
import components.ActionButton
import components.AppTheme
import components.ButtonVariant
import components.ErrorMessage
import components.SwitchRow
import components.TextField
import s.w_2

/**
 * Editor form for a server-side Python script: name, source, cron schedule or
 * server event, enabled flag and sample data, followed by buttons that save,
 * test, show logs for and delete the script on the server.
 */
internal class ManageUiDialogContent(
    private val nameState: MutableState<String>,
    private val sourceState: MutableState<String>,
    private val scheduleState: MutableState<String>,
    private val onEventState: MutableState<String>,
    private val enabledState: MutableState<Boolean>,
    private val sampleState: MutableState<String>,
    private val scope: CoroutineScope,
    private val listState: MutableState<String>,
    private val msgState: MutableState<String>,
    private val outState: MutableState<String>,
):
    Function3<w_2, Composer, Int, Unit> {
    override fun invoke(it: w_2, `$composer`: Composer, `$changed`: Int) {
        // Skips the body when nothing changed and the composer allows skipping.
        if (`$changed` and 17 != 16 || !`$composer`.skipping) {
            TextField(
                value = nameState.value,
                onValueChange = { value -> nameState.value = value },
                label = "Name (lowercase, digits, _)",
                singleLine = true,
                composer = `$composer`,
                changed = 100666368,
                mask = 4194036,
            )
            TextField(
                value = sourceState.value,
                onValueChange = { value -> sourceState.value = value },
                label = "Python source",
                maxLines = 10,
                composer = `$composer`,
                changed = 805309440,
                mask = 4193780,
            )
            TextField(
                value = scheduleState.value,
                onValueChange = { value -> scheduleState.value = value },
                label = "Cron schedule (5 fields), or leave empty",
                singleLine = true,
                composer = `$composer`,
                changed = 100666368,
                mask = 4194036,
            )
            TextField(
                value = onEventState.value,
                onValueChange = { value -> onEventState.value = value },
                label = "Or run when this server event fires",
                singleLine = true,
                composer = `$composer`,
                changed = 100666368,
                mask = 4194036,
            )
            SwitchRow(
                label = "Enabled",
                checked = enabledState.value,
                onCheckedChange = { value -> enabledState.value = value },
                composer = `$composer`,
                changed = 6,
                mask = 56,
            )
            TextField(
                value = sampleState.value,
                onValueChange = { value -> sampleState.value = value },
                label = "Sample data for Test (JSON)",
                maxLines = 2,
                composer = `$composer`,
                changed = 805309440,
                mask = 4193780,
            )
            // Validation runs on every recomposition against the current field values, so the
            // message appears and disappears as the user types. A null result means no message is
            // drawn.
            val validationError = ManageUiSingletons
                .currentTrigger(nameState, sourceState, scheduleState, onEventState, enabledState)
                .validate()
            if (validationError != null) {
                ErrorMessage(validationError, null, AppTheme.colors().errorColor, `$composer`, 0, 2)
            }
            // Save sends every trigger field except the sample data. Its results go to listState
            // and msgState, never to outState.
            ActionButton(
                text = "Save to server",
                onClick = {
                    saveOnServer(
                        scope, nameState, sourceState, scheduleState, onEventState,
                        enabledState, listState, msgState
                    )
                },
                composer = `$composer`,
                changed = 6,
                mask = 252,
            )
            // The dry-run uses only the name, source and sample data. The schedule, event and
            // enabled flag play no part in it.
            ActionButton(
                text = "Test (dry-run on server)",
                onClick = { launchDryRun(scope, nameState, sourceState, sampleState, outState) },
                variant = ButtonVariant.Tonal,
                composer = `$composer`,
                changed = 3078,
                mask = 244,
            )
            ActionButton(
                text = "Show logs",
                onClick = { launchShowLogs(scope, nameState, outState) },
                variant = ButtonVariant.Ghost,
                composer = `$composer`,
                changed = 3078,
                mask = 244,
            )
            ActionButton(
                text = "Delete on server",
                onClick = { launchDelete(scope, nameState, listState, msgState) },
                variant = ButtonVariant.Ghost,
                composer = `$composer`,
                changed = 3078,
                mask = 244,
            )
            // Output is shown only when it is not blank, so an empty or whitespace-only result
            // hides the block entirely.
            if (ManageUiSingletons.outValue(outState).isNotBlank()) {
                Text(
                    text = ManageUiSingletons.outValue(outState),
                    color = AppTheme.colors().textColor,
                    style = AppTheme.colors().typeScale.code,
                    composer = `$composer`,
                    changed = 0,
                    mask = 65530,
                )
            }
        } else `$composer`.skipToGroupEnd()
    }

    /**
     * Each helper starts a fresh coroutine in the caller's scope, so onClick returns at once.
     * Nothing stops a second click from launching another coroutine while the first still runs.
     * All of them are cancelled with the scope.
     */
    private companion object {
        fun launchShowLogs(
            scope: CoroutineScope,
            nameState: MutableState<String>,
            outState: MutableState<String>,
        ) {
            // The MutableState objects are passed rather than their values, so the task reads the
            // fields when it runs, not when the button was pressed.
            scope.launch {
                showLogsTask(nameState, outState)
            }
        }

        fun launchDelete(
            scope: CoroutineScope,
            nameState: MutableState<String>,
            listState: MutableState<String>,
            msgState: MutableState<String>,
        ) {
            scope.launch {
                // Delete and save also receive the scope itself, unlike dry-run and logs.
                deleteOnServerTask(nameState, scope, listState, msgState)
            }
        }

        fun launchDryRun(
            scope: CoroutineScope,
            nameState: MutableState<String>,
            sourceState: MutableState<String>,
            sampleState: MutableState<String>,
            outState: MutableState<String>,
        ) {
            scope.launch {
                dryRunTask(nameState, sourceState, sampleState, outState)
            }
        }

        private fun saveOnServer(
            scope: CoroutineScope,
            nameState: MutableState<String>,
            sourceState: MutableState<String>,
            scheduleState: MutableState<String>,
            onEventState: MutableState<String>,
            enabledState: MutableState<Boolean>,
            listState: MutableState<String>,
            msgState: MutableState<String>,
        ) {
            scope.launch {
                saveOnServerTask(
                    nameState, sourceState, scheduleState, onEventState,
                    enabledState, scope, listState, msgState
                )
            }
        }
    }
}
