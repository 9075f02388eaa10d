/*
 * Drives the Providers, Safety and Python trigger screens through the booted, signed-in device
 * that ServedDevice sets up, using perform steps and reading the screen through texts(). Results
 * are checked on both sides: what the screen shows, and the runtime state behind it (Rt.config,
 * Rt.db, Rt.registry, SyncEngine, posted notifications and started intents). SyncEngine.enabled is
 * set on SyncEngine itself rather than on this test's device, so syncOff resets it after every
 * test.
 */
package `fun`.harshit.keelflow.ui

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.provider.Settings
import `fun`.harshit.keelflow.engine.ActionStep
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.SafetyConfig
import `fun`.harshit.keelflow.engine.Trigger
import `fun`.harshit.keelflow.runtime.Rt
import `fun`.harshit.keelflow.sync.SyncEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.keelmail.KeelMail

/** Jobs 16 (the Safety screen), 18 (Providers) and 20 (Python triggers) as a user drives them. */
class ManageScreensUiTest : ServedDevice() {
    /**
     * The Python screen shows this message after a save or a test; the last test counts how many
     * times it appears.
     */
    private val notLive = "Python sandbox routes are not live on the server yet"

    @After fun syncOff() {
        SyncEngine.enabled = false
    }

    /**
     * Robolectric hands back and removes the next intent the app started, so successive calls
     * check the launches in the order they were made.
     */
    private fun started() = shadowOf(app).nextStartedActivity
    /**
     * Counts rows whose whole text is GRANTED, so each granted permission adds exactly one.
     */
    private fun granted() = texts().count { it == "GRANTED" }
    /**
     * Null when nothing is posted on the "state" channel, which is what the Safety test expects
     * once the persistent notification is off.
     */
    private fun stateNote(): Notification? = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .firstOrNull { it.channelId == "state" }

    @Test fun providersAskForPermissionsOpenSettingsAndFindSuiteApps() {
        perform("open keelflow://providers")
        perform("tap Grant")
        // launchForResult calls requestPermissions, which starts the platform's
        // request-permissions intent; that intent's action is what is checked here.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().action)
        perform("grant")
        assertEquals(1, granted())
        // Grants made in the system's screens show after Check again; notification access counts by package.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        // The setting is a colon-separated list of components with another app's entry first, so
        // the app's own entry has to be found among several.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            "other.app/other.app.L:${app.packageName}/fun.harshit.keelflow.runtime.FlowNotificationListener")
        perform("tap Check again")
        // 3 = the permission from "grant", READ_CALENDAR, and notification access.
        assertEquals(3, granted())
        perform("tap Grant")
        // Exact alarms have no runtime dialog, so the next Grant opens a Settings screen.
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, started().action)
        perform("tap App info (restricted settings)")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:${app.packageName}", started().let { it.action to it.dataString })

        // With one argument, seen resolves to ServedDevice's member, which waits for the text, and
        // not to the vararg Device.seen extension.
        seen("Unavailable: Geofencing needs the Google Play services location library, which is not part of this build")
        perform("tap Refresh providers")
        // Waits until the refresh has listed the browser package, so the next check reads the
        // refreshed list.
        seen("fun.example.keelbrowser")
        assertTrue(texts().toString(), texts().containsAll(listOf(KeelMail.PACKAGE, "Ready, v1", "fun.example.keelbrowser", "Not installed")))
        // Only the installed provider is registered; the one shown as Not installed is not.
        assertEquals(listOf("example.dev.keelmail"), Rt.registry.externals.map { it.id })
    }

    @Test fun safetyScreenSwitchesTheKillSwitchNotificationAndSync() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The saved flow gives sync stored data to send, so the sent count read later is above
        // zero.
        Rt.save(Flow("f1", "Morning", enabled = true, triggers = listOf(Trigger("external", "fire")),
            steps = listOf(ActionStep("s1", provider = "flow", action = "log", args = mapOf("message" to "hi")))))
        perform("open keelflow://safety")
        perform("tap Pause everything")
        assertTrue(Rt.config.killSwitch)
        assertEquals("Keel Flow is paused (kill switch)", stateNote()!!.extras.getString(Notification.EXTRA_TITLE))
        perform("tap Persistent notification with kill action")
        assertTrue(texts().toString(), "Persistent notification with kill action [off]" in texts())
        // Turning the option off removes the notification and stores "0" under persist_kill.
        assertEquals(null to "0", stateNote() to Rt.db.kvGet("persist_kill"))
        perform("tap Pause everything")
        assertFalse(Rt.config.killSwitch)

        // Sync sends what is stored; resending sends it all again under a new generation.
        fun sent() = texts().firstNotNullOfOrNull { Regex("Send data to my server 0 queued, (\\d+) sent").find(it) }?.groupValues?.get(1)?.toInt() ?: 0
        perform("tap Send data to my server")
        assertTrue(SyncEngine.enabled)
        seen("last upload")
        // sent() reads N from the row "Send data to my server 0 queued, N sent" and returns 0 when
        // no row matches, so this check also fails on a missing row.
        val first = sent()
        assertTrue(first > 0)
        perform("tap Resend all data")
        // The count is cumulative: for example, 3 sent at first shows "0 queued, 6 sent" after
        // resending.
        seen("0 queued, ${2 * first} sent")
    }

    @Test fun limitsAreClampedAndAllowlistsSplitAsTyped() {
        perform("open keelflow://safety")
        for ((label, value) in listOf("Runs, all flows" to "50", "Actions, all providers" to "150", "Actions per provider" to "20",
            "Max recipients per message" to "2", "Max chain depth (flow starts flow)" to "4", "Disable a flow after N failed runs in a row" to "0",
            "Runaway: runs per minute before disabling" to "1", "Max operations in one run" to "5000", "Approval timeout (minutes)" to "0",
            "HTTP hosts (empty blocks all HTTP)" to "a.com,, b.com", "Recipients: addresses or @domains (empty = any)" to "@example.org",
            "Packages that may be opened (empty = any)" to "com.a com.b", "From (HH:mm)" to "22:00", "To (HH:mm)" to "06:30",
            "Battery guard: skip heavy flows below %" to "95", "Keep the activity log for days (0 = forever)" to "7"))
            // Each step finds its field by the label text and replaces the field's contents with
            // the value.
            perform("type \"$label\" $value")
        perform("tap Quiet hours (real flows are skipped)")
        // Typed values are clamped: failures 0 becomes 1, runaway 1 becomes 2, ops 5000 becomes
        // 2000, approval 0 minutes becomes 60_000 ms, and battery 95 becomes 90. Hosts "a.com,,
        // b.com" split on commas, drop the empty entry and trim. Packages split on spaces. Fields
        // that were not typed must equal SafetyConfig's defaults.
        assertEquals(SafetyConfig(globalRunsPerHour = 50, globalActionsPerHour = 150, defaultProviderActionsPerHour = 20, maxRecipients = 2,
            maxChainDepth = 4, circuitBreakerFailures = 1, runawayRunsPerMinute = 2, maxOpsPerRun = 2000, approvalTimeoutMs = 60_000,
            httpHosts = listOf("a.com", "b.com"), recipients = listOf("@example.org"), packages = listOf("com.a", "com.b"), quietHoursEnabled = true,
            quietFrom = "22:00", quietTo = "06:30", batteryGuardPercent = 90, logRetentionDays = 7), Rt.config)
        // The fields keep the text as typed while the config holds the parsed values.
        seen("Approval timeout (minutes)")
        // texts() reports a text field as ‹label: contents›.
        assertTrue(texts().toString(), texts().containsAll(listOf("‹Approval timeout (minutes): 0›", "‹HTTP hosts (empty blocks all HTTP): a.com,, b.com›")))
        // Text that is not a number leaves the last value.
        perform("type \"Runs, all flows\" 5x")
        // "5x" does not parse, so the field shows it while the config keeps 50.
        assertEquals(50, Rt.config.globalRunsPerHour)
    }

    @Test fun pythonScreenValidatesAndShowsThatItsRoutesAreNotLive() {
        perform("open keelflow://server")
        perform("tap Python triggers (server routes not live yet)")
        perform("tap Editor")
        perform("type \"Name (lowercase, digits, _)\" Bad Name")
        // "Bad Name" breaks the name rule because of its capitals and space.
        assertTrue("Name: lowercase letters, digits, underscore (2-41 chars)" in texts())
        // Save waits for the fields to validate.
        perform("tap Save to server")
        seen("Refresh list")
        // Once the screen has settled, the missing message shows that the invalid save produced no
        // server result.
        assertFalse(notLive in texts())
        perform("type \"Name (lowercase, digits, _)\" my_script")
        // With a valid name, the next error is the missing trigger.
        assertTrue("Pick a schedule (cron) or an event to run on" in texts())
        perform("type \"Cron schedule (5 fields), or leave empty\" * *")
        assertTrue("Schedule must be a 5 field cron expression" in texts())
        perform("type \"Cron schedule (5 fields), or leave empty\" */5 * * * *")
        perform("tap Save to server")
        seen("Refresh list")
        assertTrue(notLive in texts())
        perform("tap Test (dry-run on server)")
        // One line is the message, the other the test output.
        assertEquals(2, texts().count { it == notLive })
        // These taps go unchecked one by one; only the return to the Server screen, titled Server
        // events, is asserted.
        perform("tap Show logs")
        perform("tap Delete on server")
        perform("tap Refresh list")
        perform("tap Back")
        assertTrue("Server events" in texts())
    }
}
