/*
 * Rejects the job's approval by passing false to approve, stores any error text, then calls
 * onChanged.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.engine.BrowserGateway
import `fun`.harshit.keelflow.engine.BrowserJob

internal suspend fun jobDetailRejectEffect(
    onChanged: () -> Unit,
    gateway: BrowserGateway,
    id: String,
    job: BrowserJob,
    msg: MutableState<String>,
) {
    val err = try {
        gateway.approve(id, false, job.approvalId)
        ""
    } catch (e: Throwable) {
        friendly(e)
    }
    // An empty string on success clears any earlier message.
    msg.value = err
    onChanged()
}
