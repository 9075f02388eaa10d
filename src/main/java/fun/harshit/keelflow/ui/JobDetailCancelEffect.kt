/*
 * Cancels job id through the gateway, puts error text or an empty string into msg, then calls
 * onChanged.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.engine.BrowserGateway

internal suspend fun jobDetailCancelEffect(
    onChanged: () -> Unit,
    gateway: BrowserGateway,
    id: String,
    msg: MutableState<String>,
) {
    val err = try {
        gateway.cancel(id)
        ""
    } catch (e: Throwable) {
        friendly(e)
    }
    msg.value = err
    // Runs after failures too.
    onChanged()
}
