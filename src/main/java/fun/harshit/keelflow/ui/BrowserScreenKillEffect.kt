/*
 * Kills via the gateway, stores any error text in msg, then refreshes the screen's jobs and
 * status.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.engine.BrowserGateway
import `fun`.harshit.keelflow.engine.BrowserJob
import `fun`.harshit.keelflow.engine.BrowserStatus

internal suspend fun browserScreenKillEffect(
    gateway: BrowserGateway,
    msg: MutableState<String>,
    jobs: MutableState<List<BrowserJob>>,
    status: MutableState<BrowserStatus>,
) {
    val err = try {
        gateway.kill(true)
        ""
    } catch (e: Throwable) {
        friendly(e)
    }
    // Set on success too, so the empty string clears an older error.
    msg.value = err
    refreshBrowserScreen(gateway, jobs, status, msg)
}
