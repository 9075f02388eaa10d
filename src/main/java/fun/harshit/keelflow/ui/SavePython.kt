package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.engine.PythonTrigger
import `fun`.harshit.keelflow.providers.ServerApi
import kotlinx.coroutines.CoroutineScope

suspend fun savePython(
  name: MutableState<String>,
  source: MutableState<String>,
  schedule: MutableState<String>,
  onEvent: MutableState<String>,
  enabled: MutableState<Boolean>,
  list: MutableState<List<PythonTrigger>>,
  msg: MutableState<String>,
  scope: CoroutineScope,
) {
  val text = try {
    // Build the trigger from the current form fields and persist it
    ServerApi.savePython(currentTrigger(name, source, schedule, onEvent, enabled))
    // Skipped when the save throws, which replaces "Saved" with the error text. Waiting for the
    // reload keeps its message write from wiping "Saved".
    refresh(scope, list, msg).join()
    "Saved"
  } catch (e: Exception) {
    e.message ?: "failed"
  }
  msg.value = text
}
