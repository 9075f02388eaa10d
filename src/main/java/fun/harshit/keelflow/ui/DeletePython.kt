package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.providers.ServerApi
import kotlinx.coroutines.CoroutineScope

suspend fun deletePython(
  name: MutableState<String>,
  list: MutableState<List<String>>,
  msg: MutableState<String>,
  scope: CoroutineScope,
) {
  val text = try {
    ServerApi.deletePython(name.value)
    // Reached only if the delete returned. A throw here also replaces "Deleted" with its message.
    refresh(scope, list, msg)
    "Deleted"
  } catch (e: Exception) {
    e.message ?: "failed"
  }
  msg.value = text
}
