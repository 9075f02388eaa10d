/*
 * Dry-runs a watch built from the form state and shows the verdict and sample field values in
 * info.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.providers.ServerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun testWatch(
    scope: CoroutineScope,
    friendly: (Exception) -> String,
    dp: String,
    name: MutableState<String>,
    cond: MutableState<String>,
    params: MutableState<Map<String, String>>,
    cool: MutableState<String>,
    ttlDays: MutableState<String>,
    info: MutableState<String?>,
) {
    scope.launch {
        val text = try {
            val r = ServerApi.testWatch(spec(dp, name, cond, params, cool, ttlDays))
            // For example, fire true, note "ok" and fields a=1, b=2 give "Would fire now. ok",
            // then a new line with "a=1, b=2". Only the first 8 fields are listed, and a null
            // reply gives "No answer".
            r?.let {
                (if (it.wouldFireNow) "Would fire now. " else "Would not fire now. ") + it.note + "\n" +
                    it.fields.entries.take(8).joinToString { (k, v) -> "$k=$v" }
            } ?: "No answer"
        } catch (e: Exception) { friendly(e) }
        // Exception text and results both land here.
        info.value = text
    }
}
