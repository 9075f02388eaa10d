/*
 * launchSafe runs a suspend block in a new coroutine and hands the broadcast's pending result back
 * to the system when the block ends, whether it returns, throws or is cancelled.
 */
package `fun`.harshit.keelflow.runtime

import android.content.BroadcastReceiver
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches [block] in this scope and finishes the broadcast's pending result on every path. */
fun CoroutineScope.launchSafe(pending: BroadcastReceiver.PendingResult?, block: suspend () -> Unit) {
    // The coroutine is fire-and-forget: the caller returns at once, without waiting for the block.
    launch {
        try {
            block()
        } catch (e: Exception) {
            // Failures are dropped; cancellation still propagates.
            if (e is CancellationException) throw e
        } finally {
            // Runs in finally so the broadcast is finished even when the block throws or is
            // cancelled.
            pending?.finish()
        }
    }
}
