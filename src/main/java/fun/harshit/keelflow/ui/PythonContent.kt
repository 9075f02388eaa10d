/*
 * Lists the server's Python triggers and hosts their editor. Every piece of state is created here
 * and passed down, so the list, the editor and the message all share the same holders. The list
 * starts empty and fills only when refresh runs. Tapping a row copies that trigger into the editor
 * fields, and refresh runs its network call in the composition's coroutine scope, writing either
 * the list or an error message.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import app.ui.ActionButton
import app.ui.AppTheme
import app.ui.ButtonStyle
import app.ui.CollapsibleSection
import app.ui.InfoText
import app.ui.InputRow
import `fun`.harshit.keelflow.engine.PythonTrigger
import `fun`.harshit.keelflow.providers.ServerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Composable body for the trigger management screen.
 */
@Composable
internal fun PythonContent() {
  // Jobs launched from this scope are cancelled when PythonContent leaves composition, including
  // ones started by the editor.
  val scope = rememberCoroutineScope()

  // Nothing here loads the list on first show; it stays empty until Refresh list or an editor
  // action fills it.
  val triggers = remember { mutableStateOf(emptyList<PythonTrigger>()) }
  val message = remember { mutableStateOf("") }

  // Editor fields use rememberSaveable and survive state restoration. The list, message and
  // output use plain remember and are lost.
  val name = rememberSaveable { mutableStateOf("") }
  // The default source is only a comment showing the emit call form.
  val source = rememberSaveable { mutableStateOf("# emit(\"value\", 42)\n") }
  val schedule = rememberSaveable { mutableStateOf("") }
  val onEvent = rememberSaveable { mutableStateOf("") }
  val enabled = rememberSaveable { mutableStateOf(false) }
  // Defaults to an empty JSON object.
  val params = rememberSaveable { mutableStateOf("{}") }
  val output = remember { mutableStateOf("") }

  InfoText("The app only uploads source. It runs on your server in its sandbox; this phone never executes it. A flow subscribes with the Server trigger python.<name>.")

  // The Job returned by refresh is ignored, so repeated taps start overlapping reloads, and the
  // one that finishes last wins.
  ActionButton("Refresh list", { refresh(scope, triggers, message) }, style = ButtonStyle.Tonal)

  if (!message.value.isBlank()) {
    InfoText(message.value, color = AppTheme.danger)
  }

  // Tapping a row loads five fields but leaves params untouched, so sample data from an earlier
  // test carries over.
  triggers.value.forEach { trigger ->
    val stateText = if (trigger.enabled) "on" else "off"
    // A blank schedule falls back to the event. For example, enabled, schedule "", onEvent
    // "boot" and lastStatus "ok" give "on  on boot  last: ok".
    var scheduleText = trigger.schedule
    if (scheduleText.isBlank()) {
      scheduleText = "on " + trigger.onEvent
    }
    // The two-space gap before "last:" is added only when lastStatus is not blank.
    val lastText = if (!trigger.lastStatus.isBlank()) "  last: " + trigger.lastStatus else ""
    val hint = stateText + "  " + scheduleText + lastText

    // Loads the tapped trigger into the editor fields.
    InputRow(label = trigger.name, subtitle = hint, onClick = {
      name.value = trigger.name
      source.value = trigger.source
      schedule.value = trigger.schedule
      onEvent.value = trigger.onEvent
      enabled.value = trigger.enabled
    })
  }

  // The editor starts collapsed and shares the same state holders, so edits there update this
  // list and message.
  CollapsibleSection("Editor", collapsible = true, initiallyExpanded = false) {
    PythonEditorContent(name, source, schedule, onEvent, enabled, params, scope, triggers, message, output)
  }
}

// Builds a trigger from the editor fields.
internal fun currentTrigger(
  name: MutableState<String>,
  source: MutableState<String>,
  schedule: MutableState<String>,
  onEvent: MutableState<String>,
  enabled: MutableState<Boolean>,
): PythonTrigger =
  PythonTrigger(name.value, source.value, schedule.value, onEvent.value, enabled.value)

// Reloads the trigger list from the server; on failure the error goes into the message line.
internal fun refresh(
  scope: CoroutineScope,
  triggers: MutableState<List<PythonTrigger>>,
  message: MutableState<String>,
): Job = scope.launch {
  // The message is cleared only on success. On failure the previous list is kept.
  message.value = try {
    // If ServerApi.python throws, this assignment never happens, so the earlier list stays on
    // screen next to the error.
    triggers.value = ServerApi.python()
    ""
  } catch (e: Exception) {
    // This fallback is used when the exception carries no message.
    e.message ?: "Python routes are not live yet"
  }
}
