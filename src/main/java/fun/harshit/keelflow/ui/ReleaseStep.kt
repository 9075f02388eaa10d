/*
 * Releases the job through the gateway and reports any failure as the message.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.engine.BrowserGateway
import `fun`.harshit.keelflow.engine.Control

internal suspend fun releaseStep(
    onChanged: () -> Unit,
    gateway: BrowserGateway,
    id: String,
    msg: MutableState<String>,
    control: MutableState<Control>
) {
    try {
        gateway.release(id)
    } catch (e: Throwable) {
        msg.value = friendly(e)
    }
    // Runs even after a failure, so control is marked released and onChanged fires either way.
    control.value = control.value.released()
    onChanged()
}
