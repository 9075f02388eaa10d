package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.Surface
import app.ui.TextField
import app.ui.getThemeColors
import `fun`.harshit.keelflow.engine.Schedule
import `fun`.harshit.keelflow.engine.Schedules
import `fun`.harshit.keelflow.runtime.Rt
import `fun`.harshit.keelflow.runtime.Scheduler
import java.time.Instant
import java.time.ZoneId

/**
 * Schedule dialog body: a kind picker, then input fields chosen by the kind string. Each field
 * writes back only through its own state.
 */
private class ScheduleDialogContent(
    val kindState: MutableState<String>,
    val everyState: MutableState<String>,
    val cronState: MutableState<String>,
    val inMinState: MutableState<String>,
    val timeState: MutableState<String>,
    val daysState: MutableState<String>,
    val dayState: MutableState<String>,
    val sched: Schedule,
    val err: String?,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
    val c = p2; val t = p3
    // Next-run preview for the chosen schedule, plus an exact-alarm warning: since
    // the OS may delay alarms without exact-alarm permission, we surface a notice.
    if(!(((t)and(17)) == 16 && c.skipping)) {
        Surface(children = {
            ScheduleDialogKindPicker(kindState)(it, 0)
        }, modifier = Modifier)
        // Any kind other than "every", "cron" or "once" gets the clock-time field. So "weekly" and
        // "monthly" show it, plus their extra field below.
        when (scheduleKindValue(kindState)) {
            "every" -> {
                TextField(
                    value = scheduleEveryValue(everyState),
                    onValueChange = { applyEvery(everyState, it) },
                    modifier = Modifier,
                    label = "Every how many minutes (min 1)",
                    singleLine = true,
                    numeric = true,
                )
            }
            "cron" -> {
                TextField(
                    value = scheduleCronValue(cronState),
                    onValueChange = { applyCron(cronState, it) },
                    modifier = Modifier,
                    label = "minute hour day month weekday",
                    singleLine = true,
                )
            }
            "once" -> {
                TextField(
                    value = scheduleInMinValue(inMinState),
                    onValueChange = { applyInMin(inMinState, it) },
                    modifier = Modifier,
                    label = "Minutes from saving",
                    singleLine = true,
                    numeric = true,
                )
            }
            else -> {
                // A clock time for daily/weekly/monthly.
                TextField(
                    value = scheduleTimeValue(timeState),
                    onValueChange = { applyTime(timeState, it) },
                    modifier = Modifier,
                    label = "Time (HH:mm)",
                    singleLine = true,
                )
            }
        }
        if(scheduleKindValue(kindState) == "weekly") {
            TextField(
                value = scheduleDaysValue(daysState),
                onValueChange = { applyDays(daysState, it) },
                modifier = Modifier,
                label = "Weekdays 1=Mon .. 7=Sun, comma separated",
                singleLine = true,
            )
        }
        if(scheduleKindValue(kindState) == "monthly") {
            TextField(
                value = scheduleDayValue(dayState),
                onValueChange = { applyDay(dayState, it) },
                modifier = Modifier,
                label = "Day of month 1-31 or last",
                singleLine = true,
            )
        }
        // The preview is computed from sched, not from the text fields, so it shows whatever
        // Schedule the caller built. A null result means no future run.
        val next = Schedules.next(sched, System.currentTimeMillis(), ZoneId.systemDefault())
        // A non-null err replaces the preview entirely. The first 16 characters of the local
        // date-time, with 'T' swapped for a space, give "yyyy-MM-dd HH:mm" without seconds.
        Text(err ?: ("Next: " + (if (next != null) Instant.ofEpochMilli(next.toLong()).atZone(ZoneId.systemDefault()).toLocalDateTime().toString().replace('T', ' ').take(16) else "never")), modifier = Modifier)
        if(!Scheduler.exactOk(Rt.app)) {
            Text("Exact alarms are not allowed: runs may be delayed by Android. Allow \"Alarms & reminders\" in Providers.", color = getThemeColors().warning, modifier = Modifier)
        }
    }
    }

    companion object {
        /**
         * One-line wrappers so each field's change lambda goes through the matching setter.
         */
        internal fun applyEvery(state: MutableState<String>, s: String) { setScheduleEvery(state, s) }
        internal fun applyCron(state: MutableState<String>, s: String) { setScheduleCron(state, s) }
        internal fun applyInMin(state: MutableState<String>, s: String) { setScheduleInMin(state, s) }
        internal fun applyTime(state: MutableState<String>, s: String) { setScheduleTime(state, s) }
        internal fun applyDays(state: MutableState<String>, s: String) { setScheduleDays(state, s) }
        internal fun applyDay(state: MutableState<String>, s: String) { setScheduleDay(state, s) }
    }
}
