package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.providers.ServerApi
import java.util.concurrent.CancellationException

suspend fun fetchPythonLogs(name: MutableState<String>, out: MutableState<String>) {
  // out gets the logs on success, otherwise the exception message or "failed"; a cancellation
  // is passed on.
  val msg = try {
    ServerApi.pythonLogs(name.value)
  } catch (e: CancellationException) {
    throw e
  } catch (e: Exception) {
    e.message ?: "failed"
  }
  out.value = msg
}
