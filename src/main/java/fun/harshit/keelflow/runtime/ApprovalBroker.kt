/*
 * Each approval waits on a deferred that is stored under its notification id, and complete,
 * denyAll or the timeout settles it; the notification is then cancelled and the result returned to
 * the engine.
 */
package `fun`.harshit.keelflow.runtime

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import `fun`.harshit.keelflow.R
import `fun`.harshit.keelflow.engine.Approver
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/** Posts approval notifications with Approve/Deny actions and fulfils them through [complete].
 *  Returns false when notifications can't be posted, and times out as denied. */
class ApprovalBroker(private val ctx: Context) : Approver {
    /**
     * Open approvals keyed by notification id; each entry is removed once its approve call
     * returns.
     */
    private val pending = ConcurrentHashMap<Int, CompletableDeferred<Boolean>>()

    /**
     * Approve uses request code id*2+1 and Deny uses id*2 (id 7 gives 15 and 14), so the two
     * pending intents stay distinct and FLAG_UPDATE_CURRENT doesn't overwrite one's extras with
     * the other's.
     */
    private fun approvePi(id: Int, allow: Boolean) = PendingIntent.getBroadcast(ctx, id * 2 + if (allow) 1 else 0,
        Intent(ctx, ControlReceiver::class.java).setAction(ControlReceiver.APPROVE)
            .putExtra("id", id).putExtra("allow", allow),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    override suspend fun approve(flowName: String, summary: String, timeoutMs: Long): Boolean {
        if (!Notifier.canPost(ctx)) return false
        val id = Notifier.Ids.next()
        val d = CompletableDeferred<Boolean>().also { pending[id] = it }
        // the notification's actions and complete() finish the same deferred
        Notifier.ensureChannels(ctx)
        val n = Notification.Builder(ctx, Notifier.CH_APPROVE)
            .setSmallIcon(R.drawable.ic_stat_flow)
            .setContentTitle("Approve: $flowName").setContentText(summary)
            .setStyle(Notification.BigTextStyle().bigText(summary)).setTimeoutAfter(timeoutMs)
            .addAction(Notification.Action.Builder(null, "Approve", approvePi(id, true)).build())
            .addAction(Notification.Action.Builder(null, "Deny", approvePi(id, false)).build()).build()
        runCatching { (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(id, n) }
        // A timeout yields null, which counts as denied; the notification's own timeout uses the
        // same limit.
        val ok = withTimeoutOrNull(timeoutMs) { d.await() } ?: false
        // Once the entry is removed, a late Approve or Deny tap finds nothing and has no effect.
        pending.remove(id)
        runCatching { (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(id) }
        return ok
    }

    /** Completes the pending approval with this id, if there is one. */
    fun complete(id: Int, allow: Boolean) { pending[id]?.complete(allow) }
    /**
     * Settles every open approval as denied; deferreds that are already completed keep their
     * value.
     */
    fun denyAll() { pending.values.forEach { it.complete(false) } }
}
