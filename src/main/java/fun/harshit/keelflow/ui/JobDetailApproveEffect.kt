/*
 * Approves the job's pending approval, stores any error text, then calls onChanged.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.engine.BrowserGateway
import `fun`.harshit.keelflow.engine.BrowserJob

internal suspend fun jobDetailApproveEffect(
    onChanged: () -> Unit,
    gateway: BrowserGateway,
    id: String,
    job: BrowserJob,
    msg: MutableState<String>,
) {
    val err = try {
        // true means approve; the reject effect sends false for the same approvalId.
        gateway.approve(id, true, job.approvalId)
        ""
    } catch (e: Throwable) {
        friendly(e)
    }
    msg.value = err
    onChanged()
}
