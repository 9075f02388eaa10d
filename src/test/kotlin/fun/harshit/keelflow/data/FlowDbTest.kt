/*
 * Robolectric tests of FlowDb, built over a bare Application: flows saved and replaced by id, the
 * run history with its filters, order and retention, waiting run states, the key-value and memory
 * tables, the backup payload, and per-flow tokens in Secrets.
 */
package `fun`.harshit.keelflow.data

import android.app.Application
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.FlowBackup
import `fun`.harshit.keelflow.engine.FlowJson
import `fun`.harshit.keelflow.engine.RunMode
import `fun`.harshit.keelflow.engine.RunRecord
import `fun`.harshit.keelflow.engine.RunState
import `fun`.harshit.keelflow.engine.RunStatus
import `fun`.harshit.keelflow.engine.SafetyConfig
import `fun`.harshit.keelflow.engine.Trigger
import `fun`.harshit.keelflow.engine.TriggerEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FlowDbTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = FlowDb(app)
    private val now = System.currentTimeMillis()

    /**
     * Each run ends 5 ms after it starts; by default it is an OK dry run on time.schedule, so a
     * test names only what differs.
     */
    private fun run(id: String, flow: String, at: Long, status: RunStatus = RunStatus.OK,
                    mode: RunMode = RunMode.DRY, trigger: String = "time.schedule", error: String = "") =
        RunRecord(id, flow, "Flow $flow", trigger, mode, status, at, at + 5, error = error)

    @Test fun flowsSaveReplaceAndDelete() {
        val a = Flow("a", "Alpha", triggers = listOf(Trigger("time", "schedule", mapOf("at" to "09:00"))))
        db.save(a); db.save(Flow("b", "Beta"))
        // Saving under an existing id replaces that row, so flows() still holds two entries and
        // shows the new name.
        db.save(a.copy(name = "Alpha 2", enabled = true))
        assertEquals(listOf("Alpha 2", "Beta"), db.flows().map { it.name })
        assertEquals(a.copy(name = "Alpha 2", enabled = true), db.flow("a"))
        db.deleteFlow("a")
        assertNull(db.flow("a"))
        assertEquals(listOf("b"), db.flows().map { it.id })
    }

    @Test fun runsFilterNewestFirstAndRetention() {
        db.record(run("r1", "f1", now - 3000, RunStatus.FAILED, error = "Host not Allowed"))
        db.record(run("r2", "f2", now - 2000, mode = RunMode.LIVE, trigger = "device.screen_on"))
        db.record(run("r3", "f1", now - 1000))
        // Runs come back newest first, and limit keeps the newest ones.
        assertEquals(listOf("r3", "r2", "r1"), db.runs(limit = 10).map { it.id })
        assertEquals(listOf("r3"), db.runs(limit = 1).map { it.id })
        assertEquals(listOf("r1"), db.runs(status = RunStatus.FAILED, limit = 10).map { it.id })
        // The positional order is query, status, flow id, mode, limit; an empty query matches
        // every run.
        assertEquals(listOf("r2"), db.runs("", null, null, RunMode.LIVE, 150).map { it.id })
        assertEquals(listOf("r3", "r1"), db.runs(flowId = "f1", limit = 10).map { it.id })
        // The query matches regardless of case across the error, the trigger and the flow name, as
        // this check and the next two show.
        assertEquals(listOf("r1"), db.runs("host NOT", limit = 10).map { it.id })
        assertEquals(listOf("r2"), db.runs("SCREEN", limit = 10).map { it.id })
        assertEquals(listOf("r2"), db.runs("flow f2", limit = 10).map { it.id })
        assertEquals(listOf("r3"), db.runs("flow", RunStatus.OK, "f1", RunMode.DRY, 10).map { it.id })
        // A waiting run recorded again under its id replaces the earlier row.
        db.record(run("r3", "f1", now - 1000, RunStatus.ABORTED, error = "Flow was deleted"))
        assertEquals(RunStatus.ABORTED, db.lastRun("f1")!!.status)
        assertEquals(3, db.runCount())
        // Runs older than the retention (30 days by default; 0 keeps all) are dropped on record.
        db.record(run("old", "f2", now - 31 * 86_400_000L))
        // A run 31 days old is dropped at once under the default retention, so the count stays at
        // 3.
        assertEquals(3, db.runCount())
        // Retention is read from the "safety" kv entry, a SafetyConfig as FlowJson; 0 days turns
        // dropping off, so the old run is kept.
        db.kvPut("safety", FlowJson.config(SafetyConfig(logRetentionDays = 0)).toString())
        db.record(run("old", "f2", now - 31 * 86_400_000L))
        assertEquals(4, db.runCount())
        db.clearRuns()
        assertEquals(0, db.runCount())
        assertNull(db.lastRun("f1"))
    }

    @Test fun waitingKvAndMemory() {
        // Only the id and the resume time vary, so the equality check below covers the round trip
        // of every other field.
        fun state(id: String, at: Long) = RunState(id, "f1", "F", 1, 2, mapOf("x" to "1"), mapOf("loop" to 3), 4,
            TriggerEvent("time", "schedule", atMs = 7), RunMode.LIVE, 5, "server", "ping", resumeAtMs = at)
        db.saveWaiting(state("w1", 200)); db.saveWaiting(state("w2", 100))
        // waiting() is ordered by resumeAtMs rather than by insertion: w2 at 100 comes before w1
        // at 200.
        assertEquals(listOf(state("w2", 100), state("w1", 200)), db.waiting())
        db.removeWaiting("w2")
        assertEquals(listOf("w1"), db.waiting().map { it.runId })

        db.kvPut("armed", "a"); db.kvPut("armed", "b")
        assertEquals("b", db.kvGet("armed"))
        // Putting null deletes the key.
        db.kvPut("armed", null)
        assertNull(db.kvGet("armed"))

        // Remembering zed a second time overwrites its value instead of adding a second entry.
        db.remember("zed", "1"); db.remember("city", "Oslo"); db.remember("zed", "2")
        assertEquals(mapOf("city" to "Oslo", "zed" to "2"), db.memory())
        db.forget("zed")
        assertEquals(mapOf("city" to "Oslo"), db.memory())
    }

    @Test fun backupPayloadHoldsEverything() {
        db.save(Flow("a", "Alpha"))
        db.record(run("r1", "a", now))
        db.remember("city", "Oslo")
        db.kvPut("catalog", "{}")
        // The payload is wrapped with a timestamp and the app version, then verified again from
        // its string form.
        val file = FlowBackup.wrap(db.backupPayload(), now, "0.4.0")
        val back = FlowBackup.verify(file.toString())
        assertEquals(listOf(Flow("a", "Alpha")), back.flows())
        assertEquals(listOf(run("r1", "a", now)), back.runObjects.map { FlowBackup.run(it) })
        assertEquals(listOf("city" to "Oslo"), back.vars.map { it.name to it.value })
        // Every table makes the round trip: flows, run records, memory vars and kv.
        assertEquals(mapOf("catalog" to "{}"), back.kv)
    }

    @Test fun secretsIssueAndClearFlowTokens() {
        val s = Secrets(app)
        assertNull(s.flowToken("f1"))
        val t = s.newFlowToken("f1")
        // A token is 43 characters from the URL-safe base64 alphabet, which without padding
        // encodes 32 bytes.
        assertTrue(t.matches(Regex("[A-Za-z0-9_-]{43}")))
        // A second Secrets over the same app reads the stored token, so tokens outlive the
        // instance.
        assertEquals(t, Secrets(app).flowToken("f1"))
        // Issuing a token again replaces it with a different one.
        assertNotEquals(t, s.newFlowToken("f1"))
        s.clearFlow("f1")
        assertNull(s.flowToken("f1"))
    }
}
