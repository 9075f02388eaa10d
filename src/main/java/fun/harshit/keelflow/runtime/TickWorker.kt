/*
 * TickWorker is a periodic WorkManager job that calls four runtime steps in a fixed order and
 * always reports success.
 */
package `fun`.harshit.keelflow.runtime

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * The periodic watchdog that [Scheduler.scheduleTick] enqueues: re-arms the alarms, replays
 * missed slots, keeps the listener in step and resumes runs that came due.
 */
class TickWorker(c: Context, p: WorkerParameters) : CoroutineWorker(c, p) {
    override suspend fun doWork(): Result {
        // Alarms are re-armed before catch-up replays missed slots.
        Scheduler.rearm(applicationContext)
        Scheduler.catchUp(applicationContext)
        ListenerService.sync(applicationContext)
        Rt.engine.resumeDue()
        // Returning success even after partial work means WorkManager never retries this tick.
        return Result.success()
    }
}
