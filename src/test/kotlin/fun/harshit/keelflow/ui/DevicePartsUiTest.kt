/*
 * Runs live flows against device parts that the Device base class drives with commands: battery
 * level, clock, calendar events, broadcasts, notification actions and the quick-settings tile.
 * Before each test the runtime is reset with freshRt, the device boots, and the notification and
 * calendar permissions are granted. live() saves an enabled LIVE flow from compact step strings;
 * runs() reads that flow's recorded runs; said() turns a run into what it logged, so most checks
 * compare logged messages. stateTitles() reads the titles of the notifications posted on the
 * "state" channel.
 */
package `fun`.harshit.keelflow.ui

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.provider.CalendarContract.Instances
import `fun`.harshit.keelflow.engine.ActionStep
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.RunMode
import `fun`.harshit.keelflow.engine.RunStatus
import `fun`.harshit.keelflow.engine.Trigger
import `fun`.harshit.keelflow.freshRt
import `fun`.harshit.keelflow.said
import `fun`.harshit.keelflow.runtime.Rt
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.device.Device
import stubs.device.SystemCalendar
import stubs.keelmail.KeelMail

/** Jobs 11, 12, 14-16 and 25 on the device's own parts: battery, calendar, Keel Mail, notification buttons, the tile. */
class DevicePartsUiTest : Device() {
    @Before fun start() {
        freshRt()
        boot()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_CALENDAR)
    }

    /**
     * Each step string is "provider.action resultVar". The text before the first dot is the
     * provider, the text between that dot and the first space is the action, and the text after
     * the space is the result variable, or empty when there is no space. For example,
     * "device.get_battery b" gives provider device, action get_battery and resultVar b, while
     * "flow.log" gives action log and resultVar "". Steps get the ids s0, s1… by position. The
     * flow's id and name are both name, so runs(name) finds it.
     */
    private fun live(name: String, trigger: Trigger, vararg steps: Pair<String, Map<String, String>>) = Rt.save(Flow(name, name, enabled = true,
        mode = RunMode.LIVE, triggers = listOf(trigger), steps = steps.mapIndexed { i, (s, args) ->
            ActionStep("s$i", provider = s.substringBefore('.'), action = s.substringAfter('.').substringBefore(' '), args = args, resultVar = s.substringAfter(' ', ""))
        }))
    /**
     * Returns at most ten runs for that flow id.
     */
    private fun runs(flow: String) = Rt.db.runs(flowId = flow, limit = 10)
    /**
     * Reads the notification manager's shadow, so it sees every notification posted on the "state"
     * channel, not only the newest one.
     */
    private fun stateTitles() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .filter { it.channelId == "state" }.map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }

    /** Only crossing the threshold fires, once; "Read battery" reads the level the device reports. */
    @Test fun batteryLowFiresOnceOnCrossingAndReadsTheBattery() {
        // The flow fires when the battery drops below 15. It reads the battery into b and logs the
        // event's level next to b's level and charging state.
        live("low", Trigger("device", "battery_low", mapOf("below" to "15")),
            "device.get_battery b" to mapOf(), "flow.log" to mapOf("message" to "{{event.level}} {{b.level}} {{b.charging}}"))
        // 30 is above the threshold, so nothing runs. 12 crosses it, giving one run that logs "12
        // 12 false". 10 is still below, so there is no second run: only crossing fires.
        go("battery 30", "battery 12", "battery 10")
        assertEquals(listOf("12 12 false"), runs("low").map { said(it) })
    }

    /** "Event starting" runs its lead time ahead of the event, and the agenda lists the event. */
    @Test fun calendarEventStartsItsFlowAheadAndTheAgendaListsIt() {
        // The agenda covers today: keep the event from falling after midnight.
        if (LocalTime.now().isAfter(LocalTime.of(23, 15))) go("time +50m")
        // Adds an event titled Dentist, 30 minutes ahead, with a location.
        go("calendar Dentist +30m \"Main St 5\"")
        // Reads the event's start back from the calendar and formats it as local HH:mm with
        // take(5); the agenda summary is expected to start with this time.
        val begin = Instant.ofEpochMilli(SystemCalendar.events.single()[Instances.BEGIN] as Long).atZone(ZoneId.systemDefault()).toLocalTime().toString().take(5)
        live("cal", Trigger("calendar", "event_starting", mapOf("minutes" to "10")), "calendar.agenda_today ag" to mapOf(),
            "flow.log" to mapOf("message" to "{{event.title}} at {{event.location}}: {{ag.count}} {{ag.summary}}"))
        // With a 10-minute lead the flow is due 20 minutes in. After 19 minutes it has not run;
        // after 21 in all it has run exactly once.
        go("time +19m")
        assertTrue(runs("cal").isEmpty())
        go("time +2m")
        // The logged line has the title, the location, the agenda count of 1, and a summary of the
        // start time followed by the title.
        assertEquals(listOf("Dentist at Main St 5: 1 $begin Dentist"), runs("cal").map { said(it) })
    }

    /** The follow-up template subscribes Keel Mail, asks before sending on each event and sends only when approved. */
    @Test fun keelMailFollowUpIsSubscribedAskedForAndSentWhenApproved() {
        // Refreshes the providers, builds the follow-up template, confirms Go live twice and
        // switches the flow on from the list; only then is the mail subscription expected.
        go("open keelflow://providers", "tap Refresh providers", "open keelflow://home", "tap Browse templates",
            "tap Follow up if no reply in 3 days", "tap Go live", "tap Go live", "tap Back", "tap Follow-up after 3 days [off]")
        // The subscription carries its parameters as a JSON string holding the 3 days.
        assertEquals(mapOf("no_reply_after" to """{"days":3}"""), KeelMail.subscriptions)
        // Broadcasts on the EVENT action suffixed with the mail package, with the trigger name and
        // a JSON payload holding the message id, the recipient and the subject.
        fun event(id: String, to: String) = go("broadcast fun.harshit.keelflow.action.EVENT.${KeelMail.PACKAGE} trigger=no_reply_after " +
            """json={"data":{"messageId":"$id","to":"$to","subject":"Lunch"},"at":1}""")
        event("m7", "ann@example.com")
        // The run waits on an approval notification; its Approve action lets it finish OK in LIVE
        // mode.
        go("action \"Approve: Follow-up after 3 days\" Approve")
        val f = Rt.flows().single().id
        assertEquals(RunStatus.OK to RunMode.LIVE, runs(f).single().let { it.status to it.mode })
        // The reply goes to the original recipient, with "Re: " before the subject, as a reply to
        // the event's message id.
        assertEquals(listOf("ann@example.com" to "Re: Lunch" to "m7"), KeelMail.sent.map { it["to"] to it["subject"] to it["reply_to_message"] })
        event("m8", "bob@example.com")
        go("action \"Approve: Follow-up after 3 days\" Deny")
        // Deny ends the newest run as BLOCKED with "Not approved", and nothing more is sent.
        assertEquals(RunStatus.BLOCKED to "Not approved", runs(f).first().let { it.status to it.error })
        assertEquals(1, KeelMail.sent.size)
        // Switching the flow off from the list removes the subscription.
        go("tap Follow-up after 3 days [on]")
        assertTrue(KeelMail.subscriptions.isEmpty())
    }

    /** The tile and the status notification's button switch the kill switch; one status notification shows at a time. */
    @Test fun tileAndNotificationButtonSwitchTheKillSwitch() {
        // A live flow with a device trigger is saved before resume; the state notification then
        // reads as listening.
        live("batt", Trigger("device", "battery_changed"), "flow.log" to mapOf("message" to "x"))
        go("resume")
        assertEquals(listOf("Keel Flow is listening"), stateTitles())
        // perform returns the device's account of the tap; the tile reports itself active and
        // labelled as paused.
        val tapped = perform("tile")
        assertTrue(tapped, tapped.endsWith("tapped, it shows 'Flows paused' (active)"))
        assertTrue(Rt.config.killSwitch)
        // Only one state notification remains after the switch, and it now shows the paused title.
        assertEquals(listOf("Keel Flow is paused (kill switch)"), stateTitles())
        go("tile")
        assertFalse(Rt.config.killSwitch)
        // The notification's own action buttons switch the kill switch too: one turns it on, the
        // other turns it off.
        go("action \"Keel Flow is listening\" \"Kill switch\"")
        assertTrue(Rt.config.killSwitch)
        go("action \"Keel Flow is paused (kill switch)\" \"Resume flows\"")
        assertFalse(Rt.config.killSwitch)
        assertEquals(listOf("Keel Flow is listening"), stateTitles())
    }
}
