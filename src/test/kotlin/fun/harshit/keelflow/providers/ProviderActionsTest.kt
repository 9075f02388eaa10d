/*
 * Runs each built-in provider's actions through a real flow run under Robolectric and checks the
 * effect on the shadowed Android framework, a local HTTP server or the stored memory. Steps are
 * built with step(provider, action, params…), run in order within one run, and judged by the run's
 * status, its error text or what its log steps printed (said). A step's result name makes its
 * output readable by later templates, as with {{b.level}} or {{r.json.answer}}.
 */
package `fun`.harshit.keelflow.providers

import android.Manifest
import android.app.Notification
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import `fun`.harshit.keelflow.RtTest
import `fun`.harshit.keelflow.said
import `fun`.harshit.keelflow.engine.RunStatus
import `fun`.harshit.keelflow.engine.Trigger
import `fun`.harshit.keelflow.runtime.Rt
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each built-in provider's actions as a live flow runs them, and an external suite provider. */
@RunWith(RobolectricTestRunner::class)
class ProviderActionsTest : RtTest() {

    @Test fun appOpensLaunchableAppsAndAllowedLinks() {
        // The launcher intent filter makes this activity count as the package's launchable entry,
        // which open_app needs.
        val main = ComponentName("com.other.app", "com.other.app.Main")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(main)
            addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // Both steps share one run, so OK means both actions succeeded.
        val r = run(step("app", "open_app", "package" to "com.other.app"), step("app", "open_link", "url" to "https://example.org/x"))
        assertEquals(RunStatus.OK, r.status)
        // Robolectric hands the started activities back newest first.
        assertEquals(Intent.ACTION_VIEW to "https://example.org/x", shadowOf(app).nextStartedActivity.let { it.action to it.dataString })
        // The second poll returns the earlier start, the one from open_app.
        assertEquals(main, shadowOf(app).nextStartedActivity.component)
        // A failed action's error reads "provider.action failed: " followed by the action's
        // message; the file scheme is refused.
        assertEquals("app.open_link failed: Link scheme 'file' is not allowed", run(step("app", "open_link", "url" to "file:///sdcard/x")).error)
    }

    @Test fun deviceCopiesToTheClipboardAndReadsTheBattery() {
        // A level of 45 on a scale of 50 is 90 percent, and a non-zero plugged value reads as
        // charging.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_PLUGGED, 1))
        // result = "b" stores the battery reading so the log step can read {{b.level}} and
        // {{b.charging}}.
        val r = run(step("device", "set_clipboard", "text" to "hello"), step("device", "get_battery", result = "b"), log("{{b.level}} {{b.charging}}"))
        assertEquals("90 true", said(r))
        assertEquals("hello", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
    }

    @Test fun httpGetReachesAllowlistedHostsOnly() {
        // The server returns the same JSON to every request and records each hit.
        val server = LocalServer { _, _ -> """{"answer":42}""" }
        // The allowlist matches host names as written, so "localhost" is refused even though it
        // reaches the same server.
        Rt.config = Rt.config.copy(httpHosts = listOf("127.0.0.1"))
        assertEquals("200 42", said(run(step("http", "get", "url" to "${server.url}/ping", result = "r"), log("{{r.status}} {{r.json.answer}}"))))
        val outside = run(step("http", "get", "url" to server.url.replace("127.0.0.1", "localhost")))
        assertEquals("Host localhost is not in the allowlist", outside.error)
        // One hit means the refused request never left the app.
        assertEquals(1, server.hits.size)
    }

    @Test fun notificationPostShowsOnTheActionsChannel() {
        // The runtime notification permission is granted so the post is not refused.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        run(step("notification", "post", "title" to "Hi", "text" to "there"))
        val n = notifications.single { it.channelId == "actions" }
        assertEquals("Hi / there", "${n.extras.getCharSequence(Notification.EXTRA_TITLE)} / ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}")
    }

    @Test fun flowControlEmitsRemembersForgetsAndLogs() {
        // This flow starts on flow.emitted and prints the event's name and value plus the
        // remembered mood.
        val heard = save(flow("heard", log("{{event.name}}={{event.value}} {{mem.mood}}"), trigger = Trigger("flow", "emitted")))
        // Steps run in order, so "gone" is stored and then forgotten before the event is emitted.
        val r = run(step("flow", "remember", "name" to "mood", "value" to "calm"), step("flow", "remember", "name" to "gone", "value" to "x"),
            step("flow", "forget", "name" to "gone"), step("flow", "emit_event", "name" to "ping", "value" to "1"), log("done"))
        assertEquals("done", said(r))
        // The emitted event started the listening flow, which saw the mood remembered earlier.
        assertEquals("ping=1 calm", said(runOf(heard.id)))
        // Only mood survives in stored memory; forget removed gone.
        assertEquals(mapOf("mood" to "calm"), Rt.db.memory())
    }

    @Test fun browserJobStartAsksTheServerAgent() {
        // The signed-in server answers every request with one queued job.
        val server = signedInServer { _, _ -> """{"job":{"id":"j1","site":"bank","status":"queued"}}""" }
        val r = run(step("browser_agent", "browser_job_start", "site" to "bank", "task" to "balance", result = "job"),
            log("{{job.jobId}} {{job.status}}"), edit = ::confirmed)
        // The server's job.id is exposed to templates as jobId.
        assertEquals("j1 queued", said(r))
        // The recorded hit shows the method, path, bearer token and body; only site and task are
        // sent.
        assertEquals("""POST /actions/browser/jobs Bearer test-token {"site":"bank","task":"balance"}""", server.hits.single())
    }

}
