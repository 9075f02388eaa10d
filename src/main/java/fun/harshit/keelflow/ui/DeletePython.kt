package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.engine.PythonTrigger
import `fun`.harshit.keelflow.providers.ServerApi
import kotlinx.coroutines.CoroutineScope

suspend fun deletePython(
  name: MutableState<String>,
  list: MutableState<List<PythonTrigger>>,
  msg: MutableState<String>,
  scope: CoroutineScope,
) {
  val text = try {
    ServerApi.deletePython(name.value)
    // Reached only if the delete returned; waits for the reload so its message write comes first.
    refresh(scope, list, msg).join()
    "Deleted"
  } catch (e: Exception) {
    e.message ?: "failed"
  }
  msg.value = text
}
