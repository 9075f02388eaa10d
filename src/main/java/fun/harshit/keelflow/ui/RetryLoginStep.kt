/*
 * Asks the gateway to retry the login step, then refreshes.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.engine.BrowserGateway

internal suspend fun retryLoginStep(
    onChanged: () -> Unit,
    gateway: BrowserGateway,
    id: String,
    msg: MutableState<String>
) {
    // Success yields the fixed text, and any Throwable yields friendly(e).
    val result = try {
        gateway.retryLogin(id)
        "Retrying the login"
    } catch (e: Throwable) {
        friendly(e)
    }
    msg.value = result
    onChanged()
}
