/*
 * Declares an event_starting trigger and an agenda_today action. Only the action has code here.
 * invoke checks the Calendar permission, reads today's events through CalendarSupport, and folds
 * them into a count and a one-line summary. The trigger's minutes parameter and event fields are
 * catalogue data only; invoke does not handle triggers.
 */
package `fun`.harshit.keelflow.providers

import android.app.Application
import `fun`.harshit.keelflow.engine.ActionResult
import `fun`.harshit.keelflow.engine.FieldType
import `fun`.harshit.keelflow.engine.FlowProvider
import `fun`.harshit.keelflow.engine.ProviderDescription
import `fun`.harshit.keelflow.engine.Sensitivity
import `fun`.harshit.keelflow.runtime.CalendarSupport
import `fun`.harshit.keelflow.runtime.Scheduler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Calendar trigger and today's agenda; reads need the Calendar permission ([Scheduler.hasCalendar]). */
class CalendarProvider(private val app: Application) : FlowProvider {
    override val id = "calendar"

    override fun describe() = ProviderDescription(
        id = id,
        label = "Calendar",
        triggers = listOf(
            trig(
                "event_starting", "Event starting",
                "N minutes before a (non all-day) event starts. Needs the Calendar permission, requested only when you use this.",
                params = listOf(
                    f("minutes", "Minutes before", FieldType.NUMBER, required = true, sample = "10"),
                ),
                fields = listOf(
                    f("title"), f("start"), f("end"), f("location"), f("minutes_left"),
                ),
            ),
        ),
        actions = listOf(
            act(
                "agenda_today", "Read today's agenda",
                "Up to 8 remaining events today",
                Sensitivity.SAFE,
                outputs = listOf(
                    f("count", sample = "2"),
                    f("summary", sample = "10:00 Standup; 14:00 Review"),
                ),
                readOnly = true,
                requires = listOf("calendar"),
            ),
        ),
    )

    /**
     * The read runs on Dispatchers.Default, which keeps the calendar query off the main thread.
     */
    override suspend fun invoke(action: String, args: Map<String, String>): ActionResult =
        withContext(Dispatchers.Default) {
            if (action != "agenda_today") return@withContext fail("Unknown action $action")
            // The permission is checked on every call because it may never have been granted or
            // may have been revoked since.
            if (!Scheduler.hasCalendar(app)) return@withContext fail("Calendar permission is not granted")
            val events = CalendarSupport.today(app)
            // The message is empty. Each event becomes the last five characters of its start value
            // followed by its title. For example, two events at 10:00 and 14:00 give count "2" and
            // summary "10:00 Standup; 14:00 Review". No events give count "0" and an empty
            // summary.
            ok(
                "",
                "count" to events.size.toString(),
                "summary" to events.joinToString("; ") { e ->
                    "${e["start"]?.takeLast(5)} ${e["title"]}"
                },
            )
        }
}
