/*
 * Builds, posts and clears the app's own notifications on four channels: safety alerts, approvals,
 * a quiet status channel and notices from flows. The companion helpers need only a Context. Each
 * helper that builds a notification first calls ensureChannels, and the status notices embed
 * killAction, a broadcast to ControlReceiver. listenerNotification and refreshPersistent both
 * produce ongoing status notices from shared runtime state: Rt.config.killSwitch, Rt.flows(),
 * Rt.isHandedOver and a stored "persist_kill" value. An instance serves as the engine's
 * FlowNotifier, and tripped goes through post, which checks the permission, registers the channels
 * and takes a fresh id from Ids.
 */
package `fun`.harshit.keelflow.runtime

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import `fun`.harshit.keelflow.MainActivity
import `fun`.harshit.keelflow.R
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.FlowNotifier
import java.util.concurrent.atomic.AtomicInteger

/**
 * All notifications keelflow itself shows: safety alerts when a rule trips,
 * running-state notices (kill switch, listener on/off) with a one-tap kill/resume,
 * and notifications posted by flows. Each kind has its own channel and importance.
 */
class Notifier(private val ctx: Context) : FlowNotifier {

    /**
     * The channel ids are the keys that notifications are posted under. ID_PERSIST and ID_LISTENER
     * are fixed so that reposting replaces the same notice instead of stacking copies.
     */
    companion object {
        const val CH_ALERT    = "alerts"     // SAFETY: a flow was auto-disabled / trips
        const val CH_APPROVE  = "approvals"  // SAFETY: approve/deny a risky step (heads-up)
        const val CH_STATE    = "state"      // kill switch / listener status (persistent, quiet)
        const val CH_ACTION   = "actions"    // notifications posted by flows
        const val ID_PERSIST  = 1
        const val ID_LISTENER = 2

        /**
         * Below Android 13 there is no runtime notification permission, so this is true. From
         * Android 13 on, it depends on whether POST_NOTIFICATIONS is granted.
         */
        fun canPost(c: Context): Boolean =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                c.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED

        /**
         * Every builder in this class calls this first, because posting to a channel that does not
         * exist yet shows nothing on Android 8 and later. Calling it again is allowed, but it does
         * not change the importance of a channel that already exists.
         */
        fun ensureChannels(c: Context) {
            val nm = c.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(
                NotificationChannel(CH_ALERT, "Safety alerts", NotificationManager.IMPORTANCE_HIGH).apply {
                    description = "A flow was disabled by a safety rule"
                }
            )
            nm.createNotificationChannel(
                NotificationChannel(CH_APPROVE, "Approvals", NotificationManager.IMPORTANCE_HIGH).apply {
                    description = "Approve or deny a sensitive step before it runs"
                }
            )
            nm.createNotificationChannel(
                NotificationChannel(CH_STATE, "Keel Flow status", NotificationManager.IMPORTANCE_LOW).apply {
                    description = "Kill switch and listener status"
                }
            )
            nm.createNotificationChannel(
                NotificationChannel(CH_ACTION, "Flow notifications", NotificationManager.IMPORTANCE_DEFAULT).apply {
                    description = "Notifications posted by your flows"
                }
            )
        }

        /** Build the kill / resume action. */
        fun killAction(c: Context): Notification.Action {
            // Request code 77 with FLAG_UPDATE_CURRENT keeps a single PendingIntent. The same KILL
            // intent is sent whether the button reads "Kill switch" or "Resume flows".
            val killPi = PendingIntent.getBroadcast(
                c, 77,
                Intent(c, ControlReceiver::class.java).setAction(ControlReceiver.KILL),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // The label is fixed when the action is built. A notice already posted keeps its old
            // label until it is rebuilt, for example by refreshPersistent.
            val paused = Rt.config.killSwitch
            return Notification.Action.Builder(
                null,
                if (paused) "Resume flows" else "Kill switch",
                killPi
            ).build()
        }

        /** Ongoing notification shown while the listener is running. */
        fun listenerNotification(c: Context): Notification {
            ensureChannels(c)
            // The count controls the plural. For example, one enabled flow gives "1 flow on" and
            // three give "3 flows on".
            val on = Rt.flows().count { it.enabled }
            return Notification.Builder(c, CH_STATE)
                .setSmallIcon(R.drawable.ic_stat_flow)
                .setContentTitle("Keel Flow is listening")
                .setContentText("$on flow${if (on == 1) "" else "s"} on. Tap the action to stop everything.")
                .setOngoing(true)
                .addAction(killAction(c))
                .setContentIntent(
                    PendingIntent.getActivity(c, 0, Intent(c, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
                )
                .build()
        }

        /**
         * Shows the persistent status notification while the kill switch is on or any flow is enabled,
         * unless the listener already shows its own, the user turned it off, or control is handed over;
         * otherwise removes it.
         */
        fun refreshPersistent(c: Context) {
            val nm = c.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Every condition must hold. For example, with the kill switch on, no enabled flows,
            // the listener stopped and no "persist_kill" value stored, the lookup result is not
            // "0", so the notice is shown. Only the exact value "0" hides it.
            val show = canPost(c) &&
                !Rt.isHandedOver &&
                (Rt.config.killSwitch || Rt.flows().any { it.enabled }) &&
                !ListenerService.running &&
                Rt.db.kvGet("persist_kill") != "0"
            if (show) {
                ensureChannels(c)
                val killSwitch = Rt.config.killSwitch
                val builder = Notification.Builder(c, CH_STATE)
                    .setSmallIcon(R.drawable.ic_stat_flow)
                val title = if (killSwitch) {
                    "Keel Flow is paused (kill switch)"
                } else {
                    "Keel Flow: ${Rt.flows().count { it.enabled }} flows on"
                }
                val notification = builder
                    .setContentTitle(title)
                    .setContentText(
                        if (killSwitch) "Nothing runs until you resume."
                        else "Tap the action to stop everything at once."
                    )
                    .setOngoing(true)
                    .addAction(killAction(c))
                    .setContentIntent(
                        PendingIntent.getActivity(c, 0, Intent(c, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
                    )
                    .build()
                // A failure to post is swallowed, so callers of this refresh never see an
                // exception.
                runCatching { nm.notify(ID_PERSIST, notification) }
                return
            }
            // When any condition fails the notice is cancelled. That includes the listener
            // starting, so its own ongoing notice replaces this one instead of both showing.
            runCatching { nm.cancel(ID_PERSIST) }
        }
    }

    /** PendingIntent that opens the app on a given deep-linkable route. */
    private fun open(route: String): PendingIntent {
        val intent = Intent(ctx, MainActivity::class.java)
            .setData(Uri.parse("keelflow://$route"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The route's hash is the request code, so each route keeps its own PendingIntent.
        return PendingIntent.getActivity(ctx, route.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /** Post to any channel; an [actions] list adds real buttons (e.g. approve / deny). */
    fun post(
        id: Int,
        channel: String,
        title: String,
        text: String,
        content: PendingIntent? = null,
        actions: List<Notification.Action> = emptyList(),
    ) {
        // Without the permission this returns quietly, and the caller gets no signal.
        if (!canPost(ctx)) return
        ensureChannels(ctx)
        // BigTextStyle lets long text expand, and auto-cancel dismisses the notice when it is
        // tapped.
        val b = Notification.Builder(ctx, channel)
            .setSmallIcon(R.drawable.ic_stat_flow)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(Notification.BigTextStyle().bigText(text))
            .setAutoCancel(true)
        if (content != null) b.setContentIntent(content)
        for (a in actions) b.addAction(a)
        // Errors from notify are swallowed, the same way as in refreshPersistent.
        runCatching {
            (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .notify(id, b.build())
        }
    }

    /** FlowNotifier: called when a safety rule disables a flow. */
    override fun tripped(flow: Flow, reason: String) {
        // A fresh id per trip lets several alerts stack instead of replacing each other. Tapping
        // one opens the route "flow/<id>" of the disabled flow.
        post(
            id = Ids.next(),
            channel = CH_ALERT,
            title = "Flow disabled: ${flow.name}",
            text = "$reason. It is back in dry-run and switched off.",
            content = open("flow/${flow.id}"),
        )
    }

    /**
     * This in-memory counter starts at 1000, so the first id handed out is 1001, clear of the
     * fixed ids 1 and 2. It restarts with the process, so later ids can match ones still showing
     * and replace them.
     */
    object Ids {
        private val n = AtomicInteger(1000)
        fun next(): Int = n.incrementAndGet()
    }
}
