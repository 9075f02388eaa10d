package `fun`.harshit.keelflow.ui

import android.app.AlarmManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import `fun`.harshit.keelflow.HandoffProvider
import `fun`.harshit.keelflow.engine.RunMode
import `fun`.harshit.keelflow.engine.RunStatus
import `fun`.harshit.keelflow.freshRt
import `fun`.harshit.keelflow.runtime.Rt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.device.Device

/** Jobs 2-3: home (flow list toggle, kill-switch card, assistant banner) and the keelflow:// links. */
class HomeUiTest : Device() {
    @Before fun start() { freshRt(); boot() }

    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /** keelflow://fire runs an enabled flow only with its token, passing the link's fields; flow/<id> and <screen> open their screens. */
    @Test fun deepLinksFireOpenFlowAndScreens() {
        // Makes the template's flow, gives it a token and turns it on from the list, without going
        // live.
        go("tap Browse templates", "tap Fire from a link or the launcher", "tap Rotate token", "tap Back", "tap External fire [off]")
        val f = Rt.flows().single()
        val token = Rt.secrets.flowToken(f.id)!!
        go("open keelflow://fire?flow=${f.id}&token=wrong&msg=no")
        // A wrong token produces no OK run.
        assertTrue(Rt.db.runs(flowId = f.id, limit = 5).none { it.status == RunStatus.OK })
        // With the right token the flow runs once, in DRY because it never went live, and the
        // link's msg field reaches its step as text=hello.
        go("open keelflow://fire?flow=${f.id}&token=$token&msg=hello")
        val run = Rt.db.runs(flowId = f.id, status = RunStatus.OK, limit = 5).single()
        assertEquals(RunMode.DRY, run.mode)
        assertTrue(run.steps.single().detail, run.steps.single().detail.contains("text=hello"))
        go("open keelflow://flow/${f.id}")
        seen("External fire", "‹Name: External fire›", "Fired from outside")
        go("tap Back", "open keelflow://log")
        // all = true because the log row may lie beyond the visible screen.
        seen("External fire  OK", all = true)
        go("open keelflow://safety")
        seen("Safety", "Back")
    }

    /** The list's switch refuses a flow with problems, saves and arms a valid one, and disarms it when turned off. */
    @Test fun flowSwitchValidatesSavesAndRearms() {
        // A flow without a trigger cannot be switched on; the switch stays off and the list names
        // the problem.
        go("tap New flow", "type Name Broken", "tap Save", "tap Back", "tap Broken [off]")
        seen("Broken: Add a trigger", "Broken [off]")
        go("tap New flow", "type Name Timer", "tap Add trigger", "tap On a schedule", "tap In N min", "tap Add", "tap Save", "tap Back")
        // Saving a valid timer flow does not arm it while it is off.
        assertTrue(alarms.isEmpty())
        // Switching it on saves it as enabled, shows its next time and arms exactly one alarm; the
        // other flow's problem line goes away.
        go("tap Timer [off]")
        seen("Timer [on]", "Broken [off]")
        assertFalse(texts().contains("Broken: Add a trigger"))
        assertTrue(Rt.flows().single { it.name == "Timer" }.enabled)
        assertTrue(texts().any { it.startsWith("Next: ") })
        assertEquals(1, alarms.size)
        // Switching it off disables the flow and cancels its alarm.
        go("tap Timer [on]")
        assertFalse(Rt.flows().single { it.name == "Timer" }.enabled)
        assertTrue(alarms.isEmpty())
    }

    /** The kill-switch card, and the banner following a hand-over to Keel Assistant and back. */
    @Test fun killSwitchCardAndAssistantBanner() {
        go("tap Kill switch: pause everything")
        assertTrue(Rt.config.killSwitch)
        seen("Nothing runs, nothing is listened for.")
        go("tap Kill switch: pause everything")
        assertFalse(Rt.config.killSwitch)
        // A provider call to pause_engine from the assistant package hands the engine over, and
        // home shows the paused banner.
        go("call ${HandoffProvider.AUTHORITY} pause_engine as ${HandoffProvider.ASSISTANT}")
        seen("Paused: Keel Assistant runs your flows now", "Resume here")
        go("tap Resume here")
        seen("Resume Keel Flow here?")
        // After confirming, the engine is no longer handed over.
        go("tap Resume")
        assertFalse(Rt.isHandedOver)
        seen("Keel Flow now lives in Keel Assistant. Your flows are safe here until you take over.")
    }

    /** With Keel Assistant installed, the banner's button opens its flows screen. */
    @Test fun bannerOpensInstalledAssistant() {
        // Registers a launcher activity and an installed package for the assistant, so the app
        // treats it as installed; going back and reopening home shows the banner for that case.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(HandoffProvider.ASSISTANT)
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = HandoffProvider.ASSISTANT; name = "Main" }
        })
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = HandoffProvider.ASSISTANT })
        go("back", "open keelflow://home")
        seen("Open Keel Assistant, then Flows, then Take over from Keel Flow. Until then this app keeps working as before.")
        go("tap Open Assistant")
        val started = shadowOf(app).nextStartedActivity
        // The started activity targets the assistant package and carries "flows" as its route
        // extra.
        assertEquals(HandoffProvider.ASSISTANT to "flows", started.component?.packageName to started.getStringExtra("route"))
    }
}
