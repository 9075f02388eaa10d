/*
 * Retries the job's login, shows a status or error message, advances the credential step, then
 * calls onChanged.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.engine.BrowserGateway
import `fun`.harshit.keelflow.engine.CredStep

internal suspend fun jobDetailRetryLoginEffect(
    onChanged: () -> Unit,
    gateway: BrowserGateway,
    id: String,
    msg: MutableState<String>,
    cred: MutableState<CredStep>,
) {
    val text = try {
        gateway.retryLogin(id)
        "Retrying the login"
    } catch (e: Throwable) {
        friendly(e)
    }
    msg.value = text
    // Runs whether or not the retry call threw.
    cred.value = cred.value.done()
    onChanged()
}
