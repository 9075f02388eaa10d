package `fun`.harshit.keelflow.runtime

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import `fun`.harshit.keelflow.engine.TriggerEvent
import java.time.ZoneId

/**
 * Re-arms everything after boot, app update or a timezone change: reschedules
 * the tick alarm, re-arms alarms, catches up, resyncs the listener, refreshes
 * the persistent notification and dispatches a `device` trigger event.
 */
internal class BootReceiver : BroadcastReceiver() {
    /**
     * goAsync comes first so the work below can outlive onReceive; pending is handed to launchSafe
     * to end the broadcast.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val pending = goAsync() // engine/DB work must finish before the broadcast completes
        // Any other action maps to null: everything is still re-armed, but no device event is
        // dispatched.
        val eventName = when (intent.action) {
            Intent.ACTION_TIMEZONE_CHANGED -> "timezone_changed"
            Intent.ACTION_MY_PACKAGE_REPLACED -> "app_updated"
            Intent.ACTION_BOOT_COMPLETED -> "boot_completed"
            else -> null
        }
        Rt.scope.launchSafe(pending) {
            Scheduler.scheduleTick(context)
            Scheduler.rearm(context)
            // Replay anything that came due while the device was off.
            Scheduler.catchUp(context)
            ListenerService.sync(context)
            Notifier.refreshPersistent(context)

            // Resume runs that came due in the meantime.
            Rt.engine.resumeDue()
            if (eventName != null) {
                // The zone id as read after the change, e.g. "Europe/Berlin".
                val tz = ZoneId.systemDefault().id
                Rt.engine.dispatch(
                    TriggerEvent("device", eventName, mapOf("timezone" to tz)),
                )
            }
        }
    }
}
