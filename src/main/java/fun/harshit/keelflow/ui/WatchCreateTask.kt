/*
 * Saves a watch built from the form state, then reports success through onDone or the reason
 * through info.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.providers.ServerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun saveWatch(
    scope: CoroutineScope,
    friendly: (Exception) -> String,
    dp: String,
    name: MutableState<String>,
    cond: MutableState<String>,
    params: MutableState<Map<String, String>>,
    cool: MutableState<String>,
    ttlDays: MutableState<String>,
    info: MutableState<String?>,
    onDone: (String) -> Unit,
) {
    // A thrown exception becomes friendly text and takes the same error path as a refusal from the
    // server.
    scope.launch {
        // A null answer means the watch was saved; anything else is shown as the reason.
        val err = try { ServerApi.saveWatch(spec(dp, name, cond, params, cool, ttlDays)) }
        catch (e: Exception) { friendly(e) }
        // Success leaves info untouched, so an older message stays unless cleared elsewhere.
        if (err == null) { onDone("Watch created on the server. Add a flow with the Server trigger $dp.") }
        else { info.value = err }
    }
}
