package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.providers.ServerApi

suspend fun fetchPythonLogs(name: MutableState<String>, out: MutableState<String>) {
  // out gets the logs on success, otherwise the exception message or "failed".
  val msg = try {
    ServerApi.pythonLogs(name.value)
  } catch (e: Exception) {
    e.message ?: "failed"
  }
  out.value = msg
}
