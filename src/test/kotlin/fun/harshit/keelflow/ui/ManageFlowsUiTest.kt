/*
 * Covers templates, backup and import/export, and the activity log, each test on a fresh runtime
 * and a booted device. shared() reads the chooser intent that the app started last and returns the
 * text it carries, so the share steps can be checked by content. Imported flows are compared with
 * their originals by triggers and steps, and must come in switched off and dry. The log test seeds
 * run records straight into Rt.db, then filters, searches, opens a run's detail, exports what is
 * shown and clears the log.
 */
package `fun`.harshit.keelflow.ui

import android.content.Intent
import `fun`.harshit.keelflow.engine.FlowBackup
import `fun`.harshit.keelflow.engine.RunMode
import `fun`.harshit.keelflow.engine.RunRecord
import `fun`.harshit.keelflow.engine.RunStatus
import `fun`.harshit.keelflow.engine.StepRecord
import `fun`.harshit.keelflow.engine.StepStatus
import `fun`.harshit.keelflow.freshRt
import `fun`.harshit.keelflow.runtime.Rt
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.device.Device

/** Jobs 8-10: templates, import/export (backup file, share, import) and the activity log. */
class ManageFlowsUiTest : Device() {
    @Before fun start() { freshRt(); boot() }

    /** The text of the share sheet the app started last. */
    private fun shared(): String {
        // nextStartedActivity takes the newest started intent off the shadow's queue. It must be a
        // chooser, and the text sits in the inner intent's EXTRA_TEXT; either missing fails the
        // test.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") return (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /** Each template creates its own switched-off, dry-run flow and opens it in the editor. */
    @Test fun eachTemplateCreatesItsFlow() {
        // The new flow is found as the newest by createdAt. It must equal the preset's build()
        // once id, timestamps and steps are ignored.
        for (p in PRESETS) {
            go("tap More options", "tap Templates", "tap ${p.title}")
            val f = Rt.flows().maxBy { it.createdAt }
            seen("‹Name: ${f.name}›", "Dry run")
            assertEquals(p.build().copy(id = f.id, createdAt = 0, updatedAt = 0, steps = emptyList()),
                f.copy(createdAt = 0, updatedAt = 0, steps = emptyList()))
            go("tap Back")
        }
        assertEquals(PRESETS.size, Rt.flows().size)
        // No template flow starts enabled or in any mode but DRY.
        assertTrue(Rt.flows().none { it.enabled || it.mode != RunMode.DRY })
        // A flow fired from outside gets its secret token as it is created.
        assertTrue(Rt.flows().filter { f -> f.triggers.any { it.provider == "external" } }.all { Rt.secrets.flowToken(it.id) != null })
    }

    /** A backup saved to the picked file and shared; a flow shared as a text line and as JSON comes back as a new dry flow. */
    @Test fun backupFileShareAndReimport() {
        // Creates two flows through two template paths, then opens Import / export.
        go("tap Browse templates", "tap Low battery warning", "tap Back", "tap More options", "tap Templates", "tap Morning routine",
            "tap Back", "tap More options", "tap Import / export", "tap Save backup file")
        val file = File.createTempFile("keelflow", ".json").apply { deleteOnExit() }
        go("pick $file")
        seen("Saved 2 flows and 0 runs.")
        // The saved file must pass FlowBackup.verify and hold both flows by name.
        val backup = FlowBackup.verify(file.readText())
        assertEquals(setOf("Battery below 15%", "Morning routine"), backup.flows().map { it.name }.toSet())
        go("tap Share backup")
        assertTrue(shared().contains("\"format\": \"keelflow-backup\""))

        val original = Rt.flows().single { it.name == "Battery below 15%" }
        go("tap More options near Battery below 15%", "tap Share as text line")
        val line = shared()
        assertTrue(line.startsWith("keelflow:v1:"))
        // Importing the text line makes a second flow with the same name and a new id; its
        // triggers and steps equal the original's, and it is off and dry.
        go("type \"Flow JSON or share text\" $line", "tap Import")
        seen("‹Name: Battery below 15%›")
        val copy = Rt.flows().filter { it.name == original.name }.single { it.id != original.id }
        assertEquals(original.triggers to original.steps, copy.triggers to copy.steps)
        assertTrue(!copy.enabled && copy.mode == RunMode.DRY)

        go("tap Back", "tap More options", "tap Import / export", "tap More options near Morning routine", "tap Share as JSON")
        val json = shared()
        assertTrue(json.startsWith("{"))
        go("type \"Flow JSON or share text\" $json", "tap Import", "tap Back")
        assertEquals(2, Rt.flows().count { it.name == "Morning routine" })
        // A damaged payload is refused with a message, and the count stays at 4: the two originals
        // and their two imports.
        go("tap More options", "tap Import / export", "type \"Flow JSON or share text\" keelflow:v1:@@@", "tap Import")
        seen("Share text is damaged")
        assertEquals(4, Rt.flows().size)
    }

    /** The log: search, status and mode filters, a run's detail, export of what is shown, clear. */
    @Test fun activityLogSearchFilterDetailExportClear() {
        val t = System.currentTimeMillis()
        // Three runs with different modes and statuses, started 10 ms apart, so Beta's duration is
        // 460 − 10 = 450 ms.
        listOf(
            RunRecord("r1", "a", "Alpha", "flow.manual", RunMode.DRY, RunStatus.OK, t, t + 5),
            RunRecord("r2", "b", "Beta", "time.schedule", RunMode.LIVE, RunStatus.FAILED, t + 10, t + 460,
                listOf(StepRecord("s1", "http.request", StepStatus.FAILED, "boom")), error = "http.request failed: boom"),
            RunRecord("r3", "c", "Gamma", "device.screen_on", RunMode.DRY, RunStatus.BLOCKED, t + 20, t + 20),
        ).forEach { Rt.db.record(it) }
        go("open keelflow://log")
        // Reads the screen again on each call, with all = true, and keeps the rows it finds.
        val rows = { listOf("Alpha  OK", "Beta  FAILED", "Gamma  BLOCKED").filter { it in texts(true) } }
        assertEquals(3, rows().size)
        // Tapping "failed" filters by status, and tapping it again removes that filter.
        go("tap failed")
        assertEquals(listOf("Beta  FAILED"), rows())
        go("tap failed", "tap Dry-run")
        assertEquals(listOf("Alpha  OK", "Gamma  BLOCKED"), rows())
        // Real replaces the Dry-run mode filter.
        go("tap Real")
        assertEquals(listOf("Beta  FAILED"), rows())
        go("tap Beta  FAILED")
        seen("FAILED", "real", "http.request failed: boom", "FAILED  http.request")
        go("tap Close sheet", "tap Export")
        val text = shared()
        // The export holds only the filtered rows, with the duration, the error and each step's
        // status.
        assertTrue(text, text.contains("| Beta | LIVE | FAILED | time.schedule | 450 ms\n  error: http.request failed: boom\n  - http.request: FAILED boom"))
        assertFalse(text.contains("Alpha"))
        // Tapping Real again turns the mode filter off, so the search alone leaves Gamma, whose
        // trigger is screen_on.
        go("tap Real", "type \"Search the log\" screen_on")
        assertEquals(listOf("Gamma  BLOCKED"), rows())
        // The search field's own clear button comes first, then the log's.
        go("tap Clear", "tap Clear")
        seen("Clear the whole log?")
        go("tap Clear")
        // Confirming clears every run from the database, and the log shows its empty text.
        assertEquals(0, Rt.db.runCount())
        seen("Nothing in the log", all = true)
    }
}
