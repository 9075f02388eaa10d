/*
 * Delivers triggers the way Android would (alarms, the boot broadcast, the headset broadcast,
 * notification-listener callbacks, the app's EVENT broadcast and token-checked fires) and checks
 * that only the matching flows run, with the expected event fields. Flows saved through save are
 * armed at once, while Rt.db.save only stores them. Tests call settle before counting runs, so a
 * missing or extra run shows up in the count.
 */
package `fun`.harshit.keelflow.runtime

import android.app.Notification
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import `fun`.harshit.keelflow.RtTest
import `fun`.harshit.keelflow.said
import `fun`.harshit.keelflow.engine.DelayStep
import `fun`.harshit.keelflow.engine.RunStatus
import `fun`.harshit.keelflow.engine.Schedule
import `fun`.harshit.keelflow.engine.Trigger
import java.time.Duration
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Triggers as the app receives them: alarms, boot, listener service, notifications, broadcasts. */
@RunWith(RobolectricTestRunner::class)
class TriggersTest : RtTest() {

    @Test fun scheduleRunsOnItsAlarmAndCatchesUpAMissedSlot() {
        // With the anchor 30 minutes ago, the next hourly slot is 30 minutes ahead.
        val anchor = System.currentTimeMillis() - 1_800_000L
        val f = save(flow("hourly", log("{{event.scheduled_epoch}} {{event.catch_up|default:no}}"),
            trigger = Trigger("time", "schedule", schedule = Schedule.Every(3_600_000L, anchor))))
        // Saving the flow arms exactly one alarm, at anchor + 1 h.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(anchor + 3_600_000L, alarm.triggerAtTime)
        alarms.fireAlarm(alarm)
        // scheduled_epoch is the slot in seconds; a normal firing has no catch_up field, so the
        // default "no" prints.
        assertEquals("${alarm.triggerAtTime / 1000} no", said(runOf(f.id)))
        settle()
        // The phone was off for two hours: the periodic tick replays the latest missed slot.
        Rt.db.kvPut("fired.hourly.0", (anchor - 5_400_000L).toString())
        // Advancing the main looper 15 minutes lets the periodic tick run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        // The second run carries the anchor slot with catch_up = true.
        assertEquals("${anchor / 1000} true", said(runOf(f.id, 2)))
    }

    @Test fun bootReArmsAndFiresBootCompleted() {
        // Stored before the reboot, so nothing is armed yet.
        Rt.db.save(flow("daily", log("x"), trigger = Trigger("time", "schedule", schedule = Schedule.Daily("07:00"))))
        Rt.db.save(flow("boot", log("{{event.timezone}}"), trigger = Trigger("device", "boot_completed")))
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // The boot broadcast both re-arms the daily schedule and starts the boot_completed flow.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // event.timezone is the device's default zone id.
        assertEquals(ZoneId.systemDefault().id, said(runOf("boot")))
        settle()
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test fun headsetFiresWhenPluggedInNotWhenTheListenerArms() {
        // The plug state is already sticky before the listener registers, so registering delivers
        // it at once; that delivery must not fire the flow.
        app.sendStickyBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        val f = save(flow("hs", log("{{event.name}}"), trigger = Trigger("device", "headset_plugged")))
        // The service is built from the intent the app started when the flow was saved.
        Robolectric.buildService(ListenerService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        settle()
        assertTrue(runs(f.id).isEmpty())
        // A fresh plug broadcast does fire, and its name extra becomes event.name.
        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("name", "Buds"))
        assertEquals("Buds", said(runOf(f.id)))
    }

    @Test fun postedNotificationReachesANotificationFlow() {
        val f = save(flow("chat", log("{{event.app}}: {{event.title}} / {{event.text}}"),
            trigger = Trigger("notification", "posted", mapOf("package" to "com.other.chat"))))
        // The listener is created directly and told it is connected before it receives posts.
        val listener = Robolectric.buildService(FlowNotificationListener::class.java).create().get()
        listener.onListenerConnected()
        // The unwatched package is posted first; only com.other.chat matches the trigger's package
        // parameter.
        for ((pkg, title) in listOf("com.unwatched" to "Nope", "com.other.chat" to "Ann")) {
            val n = Notification.Builder(app, "x").setContentTitle(title).setContentText("hello").build()
            listener.onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 1L))
        }
        assertEquals("com.other.chat: Ann / hello", said(runOf(f.id)))
        settle()
        // One run means the unwatched notification started nothing.
        assertEquals(1, runs(f.id).size)
    }

    @Test fun eventAndFireBroadcastsStartTheirFlowAndFireChecksTheToken() {
        // The flow has two triggers: the external demo ping and the built-in screen_on.
        val ev = save(flow("ev", log("{{event.who}}"), trigger = Trigger("demo", "ping")).let { it.copy(triggers = it.triggers + Trigger("device", "screen_on")) })
        // Fields travel as a JSON string extra and become event fields.
        fun event(provider: String, name: String) = app.sendBroadcast(Intent("fun.harshit.keelflow.action.EVENT")
            .putExtra("provider", provider).putExtra("name", name).putExtra("fields", """{"who":"ann"}"""))
        event("device", "screen_on") // a built-in provider's id is refused from outside
        event("demo", "ping")
        assertEquals("ann", said(runOf(ev.id)))
        settle()
        // A single run shows the screen_on broadcast started nothing.
        assertEquals(1, runs(ev.id).size)
        val fired = save(flow("fired", log("{{event.n}}")))
        // The token is issued for this flow alone.
        val token = Rt.secrets.newFlowToken(fired.id)
        // A fire with the wrong token starts no run.
        fire(fired, """{"n":"1"}""", "wrong")
        settle()
        assertTrue(runs(fired.id).isEmpty())
        fire(fired, """{"n":"2"}""", token)
        assertEquals("2", said(runOf(fired.id)))
    }

    @Test fun longDelaySuspendsAndResumesOnTheWakeAlarm() {
        // A zero inline limit makes every delay suspend the run instead of waiting in place.
        Rt.config = Rt.config.copy(inlineDelayMaxMs = 0)
        val f = save(flow("nap", DelayStep("d", ms = "300"), log("woke")))
        fire(f)
        val waiting = runOf(f.id)
        assertEquals(RunStatus.WAITING, waiting.status)
        // The suspended run is stored as the only waiting entry, with its resume time.
        val resumeAt = Rt.db.waiting().single().resumeAtMs
        // The wake alarm is found by the WAKE action of its PendingIntent.
        val wake = waitFor("wake alarm") { alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).savedIntent.action == Scheduler.WAKE } }
        // Waiting until the resume time has passed means the alarm is not fired early.
        waitFor("the resume time") { Unit.takeIf { System.currentTimeMillis() >= resumeAt } }
        alarms.fireAlarm(wake)
        val done = waitFor("the resumed run") { runs(f.id).single().takeIf { it.status == RunStatus.OK } }
        // The same run id resumes and finishes; no new run is created.
        assertEquals(waiting.id to "woke", done.id to said(done))
    }
}
