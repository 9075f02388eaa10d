package `fun`.harshit.keelflow.runtime

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import `fun`.harshit.keelflow.engine.TriggerEvent

/**
 * Turns posted notifications from watched packages (or any app, when
 * subscribed that way) into `notification.posted` trigger events. Subscription
 * state is read from [Subs] per event.
 */
class FlowNotificationListener : NotificationListenerService() {
    override fun onListenerConnected() = Subs.refresh()

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        // Read the state once so every check below sees the same snapshot.
        val state = Subs.state
        if (Rt.config.killSwitch) return
        // Idle unless some flow watches notifications.
        if (!state.notifAny && state.notifPackages.isNullOrEmpty()) return
        if (sbn.packageName == packageName) return // ignore our own notifications
        if (sbn.isOngoing) return // ongoing notifications are not single events

        // A null package set counts as empty, so only notifAny lets other apps through.
        if (!state.notifAny && sbn.packageName !in (state.notifPackages ?: emptySet())) return

        val extras = sbn.notification.extras
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString().orEmpty().take(200)
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString().orEmpty().take(500)
        // The label lookup can fail, e.g. for a package this app cannot see; the package name
        // stands in.
        val appLabel =
            try {
                packageManager
                    .getApplicationLabel(packageManager.getApplicationInfo(sbn.packageName, 0))
                    .toString()
            } catch (_: Throwable) {
                sbn.packageName
            }
        val event =
            TriggerEvent(
                provider = "notification",
                name = "posted",
                fields =
                    mapOf(
                        "package" to sbn.packageName,
                        "app" to appLabel,
                        "title" to title,
                        "text" to text,
                        "category" to (sbn.notification.category ?: ""),
                    ),
                atMs = System.currentTimeMillis(),
                // The notification key plus its post time identifies this posting.
                dedupeKey = "notif:${sbn.key}:${sbn.postTime}",
            )
        // Dispatched with no completion callback, unlike the broadcast receivers.
        Rt.dispatch(event)
    }
}
