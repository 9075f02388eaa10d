package `fun`.harshit.keelflow.runtime

import android.Manifest
import android.app.Notification
import android.service.quicksettings.Tile
import `fun`.harshit.keelflow.RtTest
import `fun`.harshit.keelflow.engine.RunRecord
import `fun`.harshit.keelflow.engine.RunStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The kill switch from the status notification and the tile; approvals from their notification. */
@RunWith(RobolectricTestRunner::class)
class SafetyTest : RtTest() {

    private fun title(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    @Test fun killActionTogglesTheSwitchAndTheTileShowsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        save(flow("any", log("x")))
        val tile = Robolectric.buildService(KillTileService::class.java).create().get()
        fun pressKill() { notifications.single { it.channelId == Notifier.CH_STATE }.actions.single().actionIntent.send(); idle() }
        pressKill()
        assertTrue(Rt.config.killSwitch)
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE to "Flows paused", tile.qsTile.state to tile.qsTile.label)
        assertEquals("Resume flows", notifications.single { it.channelId == Notifier.CH_STATE }.actions.single().title)
        pressKill()
        tile.onStartListening()
        assertEquals(Tile.STATE_INACTIVE to "Flows running", tile.qsTile.state to tile.qsTile.label)
        tile.onClick()
        assertTrue(Rt.config.killSwitch)
    }

    @Test fun approveAndDenyOnTheApprovalNotificationDecideASensitiveStep() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val f = save(confirmed(flow("ask", step("app", "send_intent", "action" to "demo.PING", "package" to "com.other", "kind" to "broadcast"))
            .copy(approvePerRun = true)))
        fun answer(button: String, count: Int): RunRecord {
            fire(f)
            val n = waitFor("the approval") { notifications.firstOrNull { title(it) == "Approve: ${f.name}" } }
            n.actions.single { it.title == button }.actionIntent.send()
            return runOf(f.id, count)
        }
        assertEquals(RunStatus.OK, answer("Approve", 1).status)
        assertEquals(RunStatus.BLOCKED to "Not approved", answer("Deny", 2).let { it.status to it.error })
    }
}
