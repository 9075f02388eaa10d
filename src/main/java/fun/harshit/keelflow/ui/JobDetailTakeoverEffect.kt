/*
 * Requests a takeover of job id and lets the current Control turn the success or failure result
 * into its next state.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.engine.BrowserGateway
import `fun`.harshit.keelflow.engine.Control

internal suspend fun jobDetailTakeoverEffect(
    control: MutableState<Control>,
    gateway: BrowserGateway,
    id: String,
    msg: MutableState<String>,
) {
    val current = control.value
    // runCatching keeps any exception as a failed Result instead of throwing.
    val result = runCatching { gateway.takeover(id) }
    control.value = current.onTakeover(result)
    val now = control.value
    // A failed takeover is reported and the control goes back to idle.
    if (now is Control.Failed) {
        msg.value = now.message
        control.value = Control.Idle
    }
}
