/*
 * Sends the form's name, source and sample to ServerApi.testPython and writes its result, or the
 * error text, into out.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.providers.ServerApi

suspend fun testPython(
  name: MutableState<String>,
  source: MutableState<String>,
  sample: MutableState<String>,
  out: MutableState<String>,
) {
  val msg = try {
    ServerApi.testPython(name.value, source.value, sample.value)
  } catch (e: Exception) {
    // An exception without a message shows "failed".
    e.message ?: "failed"
  }
  out.value = msg
}
