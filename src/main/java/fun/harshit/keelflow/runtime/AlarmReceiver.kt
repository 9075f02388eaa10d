/*
 * Receives alarm broadcasts and runs their work in the runtime scope: wake alarms resume due
 * engine work, fire alarms dispatch a scheduled event, and the scheduler is re-armed afterwards.
 */
package `fun`.harshit.keelflow.runtime

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Fires due schedules and wake-ups, then re-arms the scheduler. */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(c: Context, i: Intent) {
        // goAsync keeps the broadcast alive after onReceive returns; its handle goes to launchSafe
        // with the work.
        val pending = goAsync()
        Rt.scope.launchSafe(pending) {
            when (i.action) {
                Scheduler.WAKE -> Rt.engine.resumeDue()
                Scheduler.FIRE -> {
                    Scheduler.eventFor(c,
                        i.getStringExtra("flow").orEmpty(),
                        i.getIntExtra("idx", 0),
                        i.getLongExtra("at", System.currentTimeMillis()),
                    )?.let { Rt.engine.dispatch(it) }
                }
            }
            // Re-arming runs after either branch, and also for any other action.
            Scheduler.rearm(c)
        }
    }
}
