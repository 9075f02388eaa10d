/*
 * Builds the editing form for a flow's schedule, choosing which input fields to show from the
 * selected kind and writing every edit straight into the caller's state holders. Below the inputs
 * it shows either the caller's error or a preview of the next run. The preview is worked out from
 * the `sched` value the caller passes in, not from the raw field text. A warning line is added
 * when `Scheduler.exactOk` reports false.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.ChipRow
import app.ui.TextField
import `fun`.harshit.keelflow.engine.Schedule
import `fun`.harshit.keelflow.engine.Schedules
import `fun`.harshit.keelflow.runtime.Rt
import `fun`.harshit.keelflow.runtime.Scheduler
import java.time.Instant
import java.time.ZoneId

@Composable
internal fun ScheduleDialogContent(
    kindState: MutableState<String>,
    everyState: MutableState<String>,
    cronState: MutableState<String>,
    inMinState: MutableState<String>,
    timeState: MutableState<String>,
    daysState: MutableState<String>,
    dayState: MutableState<String>,
    sched: Schedule,
    err: String?,
) {
    // Next-run preview for the chosen schedule, plus an exact-alarm warning: since
    // the OS may delay alarms without exact-alarm permission, we surface a notice.
        ChipRow(modifier = Modifier) {
            ScheduleKindRow(kindState)
        }
        // Only one main input is shown at a time, chosen by the kind string; any kind other than
        // every, cron or once falls to the clock-time field.
        when (kindState.value) {
            "every" -> {
                TextField(
                    value = everyState.value,
                    onValueChange = { applyEvery(everyState, it) },
                    modifier = Modifier,
                    label = "Every how many minutes (min 1)",
                    singleLine = true,
                    numeric = true,
                )
            }
            "cron" -> {
                TextField(
                    value = cronState.value,
                    onValueChange = { applyCron(cronState, it) },
                    modifier = Modifier,
                    label = "minute hour day month weekday",
                    singleLine = true,
                )
            }
            "once" -> {
                TextField(
                    value = inMinState.value,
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
                    value = timeState.value,
                    onValueChange = { applyTime(timeState, it) },
                    modifier = Modifier,
                    label = "Time (HH:mm)",
                    singleLine = true,
                )
            }
        }
        // Weekly shows this weekday list in addition to the time field from the else branch above,
        // so a weekly schedule has two inputs.
        if(kindState.value == "weekly") {
            TextField(
                value = daysState.value,
                onValueChange = { applyDays(daysState, it) },
                modifier = Modifier,
                label = "Weekdays 1=Mon .. 7=Sun, comma separated",
                singleLine = true,
            )
        }
        // Monthly likewise pairs the day-of-month field with the shared time field.
        if(kindState.value == "monthly") {
            TextField(
                value = dayState.value,
                onValueChange = { applyDay(dayState, it) },
                modifier = Modifier,
                label = "Day of month 1-31 or last",
                singleLine = true,
            )
        }
        // This is recomputed on each recomposition from the current time and the device zone; a
        // null result means the schedule has no further run and is shown as "never".
        val next = Schedules.next(sched, System.currentTimeMillis(), ZoneId.systemDefault())
        // A non-null `err` replaces the preview entirely. Otherwise the local date-time string
        // such as "…T08:30:15" has its T turned into a space and is cut to 16 characters, leaving
        // "… 08:30" with the seconds dropped.
        Text(err ?: ("Next: " + (if (next != null) Instant.ofEpochMilli(next.toLong()).atZone(ZoneId.systemDefault()).toLocalDateTime().toString().replace('T', ' ').take(16) else "never")), modifier = Modifier)
        // The check runs against the application context on every recomposition, so the warning
        // goes away once permission is granted and the form redraws.
        if(!Scheduler.exactOk(Rt.app)) {
            Text("Exact alarms are not allowed: runs may be delayed by Android. Allow \"Alarms & reminders\" in Providers.", color = AppTheme.warning, modifier = Modifier)
        }
}

/**
 * One-line setters so each field's change lambda goes through the matching state.
 */
private fun applyEvery(state: MutableState<String>, s: String) { state.value = s }
private fun applyCron(state: MutableState<String>, s: String) { state.value = s }
private fun applyInMin(state: MutableState<String>, s: String) { state.value = s }
private fun applyTime(state: MutableState<String>, s: String) { state.value = s }
private fun applyDays(state: MutableState<String>, s: String) { state.value = s }
private fun applyDay(state: MutableState<String>, s: String) { state.value = s }
