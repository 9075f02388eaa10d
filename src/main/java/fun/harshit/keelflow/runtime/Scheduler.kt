/*
 * Turns stored flows into Android alarms and back into trigger events. rearm asks nextFor for each
 * enabled trigger's next time and arms a broadcast to AlarmReceiver carrying the flow id, trigger
 * index and fire time. It records the armed keys so the next pass can cancel any that are no
 * longer produced. Given such a fire, eventFor rebuilds the TriggerEvent and advances the
 * per-trigger fired.* watermark in the key-value store, which rearm and catchUp then use as the
 * lower bound of their search.
 */
package `fun`.harshit.keelflow.runtime

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.Schedules
import `fun`.harshit.keelflow.engine.Trigger
import `fun`.harshit.keelflow.engine.TriggerEvent
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Schedules flow triggers with AlarmManager and WorkManager.
 * Keeps one future alarm armed per (flow, trigger) for its next schedule or calendar
 * lead-fire; a single "wake" alarm serves the engine's next wake deadline.
 * [rearm] rebuilds the alarms from stored state.
 */
object Scheduler {

    const val FIRE = "fun.harshit.keelflow.FIRE_SCHEDULE"
    const val WAKE = "fun.harshit.keelflow.WAKE"
    /**
     * Two hours in milliseconds, the same span as the 120-minute catchUpMin default in catchUp.
     */
    const val CATCH_UP_MS = 2 * 60 * 60 * 1000L

    private fun am(c: Context) = c.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private fun zone(): ZoneId = ZoneId.systemDefault()

    /**
     * Only API 31 and above can withhold exact alarms, so older versions report true.
     */
    fun exactOk(c: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) (c.getSystemService(Context.ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms() else true

    fun hasCalendar(c: Context): Boolean =
        c.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED

    private fun firedKey(flowId: String, idx: Int) = "fired.$flowId.$idx"

    /**
     * The request code is the key's hash and the data URI embeds the key, so each key has its own
     * PendingIntent identity. FLAG_UPDATE_CURRENT replaces the extras, so re-arming a key moves
     * its alarm instead of adding one, and rebuilding it with the same key and action lets rearm
     * cancel it.
     */
    private fun pi(c: Context, key: String, flowId: String = "", idx: Int = 0, at: Long = 0, action: String = FIRE): PendingIntent =
        PendingIntent.getBroadcast(
            c, key.hashCode(),
            Intent(c, AlarmReceiver::class.java)
                .setAction(action)
                .setData(Uri.parse("keelflow-alarm://$key"))
                .putExtra("flow", flowId).putExtra("idx", idx).putExtra("at", at),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

    /**
     * Falls back to an inexact alarm when exact alarms are not allowed or the grant is lost
     * between the check and the call.
     */
    private fun set(c: Context, at: Long, p: PendingIntent) {
        val m = am(c)
        try {
            if (exactOk(c)) m.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, p)
            else m.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, p)
        } catch (_: SecurityException) {
            m.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, p)
        }
    }

    /** Next epoch-ms fire for a trigger based on `after`, or null if unknown. */
    fun nextFor(c: Context, t: Trigger, after: Long): Long? {
        // Time schedules are computed in the system default zone; a trigger with no schedule gives
        // null.
        if (t.provider == "time" && t.name == "schedule") return t.schedule?.let { Schedules.next(it, after, zone()) }
        // Calendar triggers need READ_CALENDAR; the lead defaults to 10 minutes when "minutes" is
        // missing or not a number, and only the first element of the returned pair is used.
        if (t.provider == "calendar" && t.name == "event_starting" && hasCalendar(c)) {
            val leadMin = t.params["minutes"]?.toLongOrNull() ?: 10L
            return CalendarSupport.nextFire(c, leadMin, after)?.first
        }
        return null
    }

    /** Earliest next firing across a flow's triggers. */
    fun nextRun(c: Context, f: Flow): Long? {
        // A disabled flow or the kill switch yields null, and so does a flow with no computable
        // trigger.
        if (!f.enabled || Rt.config.killSwitch) return null
        val now = System.currentTimeMillis()
        return f.triggers.mapNotNull { nextFor(c, it, now) }.minOrNull()
    }

    /** Build the scheduled TriggerEvent for a (flow, trigger) fire at `at`, advancing fired.*. */
    fun eventFor(c: Context, flowId: String, idx: Int, at: Long): TriggerEvent? {
        val flow = Rt.db.flow(flowId) ?: return null
        val t = flow.triggers.getOrNull(idx) ?: return null
        // The watermark only moves forward: stored 5000 and at 4000 keeps 5000. It is written
        // before the provider check, so it advances even when no event is built.
        Rt.db.kvPut(firedKey(flowId, idx), max(at, Rt.db.kvGet(firedKey(flowId, idx))?.toLongOrNull() ?: 0L).toString())
        // Time events dedupe on flow, index and fire time, while calendar events dedupe on the
        // calendar id, so alarms for the same calendar event share a key.
        return when (t.provider) {
            "time" -> TriggerEvent(
                "time", "schedule",
                mapOf(
                    "scheduled" to Instant.ofEpochMilli(at).atZone(zone()).toLocalDateTime().toString().take(16),
                    "scheduled_epoch" to (at / 1000).toString(),
                ),
                System.currentTimeMillis(), targetFlowId = flowId, dedupeKey = "time:$flowId:$idx:$at",
            )
            "calendar" -> {
                val leadMin = t.params["minutes"]?.toLongOrNull() ?: 10L
                // Looks up the event at fire time plus the lead (10 minutes adds 600,000 ms); no
                // event there gives null.
                val (id, ev) = CalendarSupport.at(c, at + leadMin * 60_000) ?: return null
                TriggerEvent(
                    "calendar", "event_starting", ev, System.currentTimeMillis(), targetFlowId = flowId, dedupeKey = "cal:$flowId:$id",
                )
            }
            else -> null
        }
    }

    /** Recompute every due next-fire; keep one alarm per key; cancel strays. */
    fun rearm(c: Context) {
        val app = c.applicationContext
        val db = Rt.db
        // The previous pass's keys are stored newline-joined.
        val armedKeys = (db.kvGet("armed")?.split('\n')?.filter { it.isNotBlank() } ?: emptyList())
        val keep = HashSet<String>()
        val now = System.currentTimeMillis()

        if (!Rt.config.killSwitch) {
            for (f in db.flows().filter { it.enabled }) {
                f.triggers.forEachIndexed { i, t ->
                    val k = "${f.id}/$i"
                    val last = db.kvGet(firedKey(f.id, i))
                    // The first sighting seeds the watermark to now, so catchUp, which skips
                    // triggers without one, considers only fires after that point.
                    if (last == null && (t.provider == "time" || t.provider == "calendar")) db.kvPut(firedKey(f.id, i), now.toString())
                    val next = nextFor(app, t, maxOf(now, last?.toLongOrNull() ?: 0L))
                    if (next != null) { set(app, next, pi(app, k, f.id, i, at = next, action = FIRE)); keep += k }
                }
            }
            // A wake deadline already past is clamped to one second from now.
            Rt.engine.nextWakeMs()?.let { at -> val k = "wake"; set(app, max(at, now + 1000), pi(app, k, action = WAKE)); keep += k }
        }
        // Keys armed last pass but not this one are cancelled, which covers every key when the
        // kill switch is on.
        for (stale in armedKeys - keep) runCatching { am(app).cancel(pi(app, stale, action = if (stale == "wake") WAKE else FIRE)) }
        db.kvPut("armed", keep.joinToString("\n"))
    }

    /** Dispatch schedule fires missed within each trigger's catch-up window. */
    fun catchUp(c: Context) {
        if (Rt.config.killSwitch) return
        val now = System.currentTimeMillis()
        for (f in Rt.db.flows().filter { it.enabled }) f.triggers.forEachIndexed { i, t ->
            val schedule = t.schedule ?: return@forEachIndexed
            if (t.provider != "time") return@forEachIndexed
            val last = Rt.db.kvGet(firedKey(f.id, i))?.toLongOrNull() ?: return@forEachIndexed
            // The default of 120 minutes gives a window of 7,200,000 ms.
            val catchUpMin = t.params["catchUpMin"]?.toLongOrNull() ?: 120L
            // eventFor also advances the watermark to missedAt, so the same missed fire is not
            // found again.
            Schedules.missed(schedule, last, now, zone(), catchUpMin * 60_000L)?.let { missedAt ->
                eventFor(c, f.id, i, missedAt)?.let { ev ->
                    Rt.dispatch(ev.copy(fields = ev.fields + ("catch_up" to "true")))
                }
            }
        }
    }

    /** Re-arms the alarms after a run. */
    fun afterRun(c: Context) = rearm(c)

    fun scheduleTick(c: Context) {
        // KEEP leaves an existing "tick" work in place, so repeated calls do not restart its
        // period.
        WorkManager.getInstance(c).enqueueUniquePeriodicWork(
            "tick", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<TickWorker>(15, TimeUnit.MINUTES).build(),
        )
    }
}
