package `fun`.harshit.keelflow.ui

import `fun`.harshit.keelflow.engine.ActionStep
import `fun`.harshit.keelflow.engine.Condition
import `fun`.harshit.keelflow.engine.DelayStep
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.FlowRules
import `fun`.harshit.keelflow.engine.IfStep
import `fun`.harshit.keelflow.engine.Op
import `fun`.harshit.keelflow.engine.RepeatStep
import `fun`.harshit.keelflow.engine.RunMode
import `fun`.harshit.keelflow.engine.RunStatus
import `fun`.harshit.keelflow.engine.Schedule
import `fun`.harshit.keelflow.engine.SetVarStep
import `fun`.harshit.keelflow.engine.StopStep
import `fun`.harshit.keelflow.engine.WaitStep
import `fun`.harshit.keelflow.engine.WhileStep
import `fun`.harshit.keelflow.freshRt
import `fun`.harshit.keelflow.runtime.Rt
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.device.Device

/** Jobs 4-7: the flow editor, going live, simulate/test with the run result sheet, delete. */
class EditorUiTest : Device() {
    @Before fun start() { freshRt(); boot() }

    private fun flow(): Flow = Rt.flows().single()

    /** The path: a flow from nothing (time trigger, condition, action, if step), saved, simulated, live, fired on time. */
    @Test fun createSimulateGoLiveAndFireAtItsTime() {
        val at = DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochMilli(System.currentTimeMillis() + 7_200_000).atZone(ZoneId.systemDefault()))
        go("tap New flow", "type Name Morning check",
            "tap Add trigger", "tap On a schedule", "type \"Time (HH:mm)\" $at", "tap Add",
            "tap Add condition", "tap Weekdays", "type \"Weekdays 1=Mon .. 7=Sun\" 1,2,3,4,5,6,7", "tap Add",
            "tap Add step", "tap Action", "tap Write a log line", "tap event.scheduled", "tap Save",
            "tap Add step", "tap If / else", "type \"Value (template)\" {{event.scheduled}}", "tap Save",
            "tap Add to then", "tap Set variable", "type Variable seen", "type \"Value (template)\" yes", "tap Save")
        seen("Every day at $at", "Mon,Tue,Wed,Thu,Fri,Sat,Sun", "flow.log", "If {{event.scheduled}} is not empty", "Set seen = yes")
        go("tap Save")
        val saved = flow()
        assertEquals(listOf(Schedule.Daily(at)), saved.triggers.map { it.schedule })
        assertEquals(Condition.And(listOf(Condition.Weekdays((1..7).toSet()))), saved.guard)
        assertEquals("{{event.scheduled}}", (saved.steps[0] as ActionStep).args["message"])
        assertEquals("seen", ((saved.steps[1] as IfStep).then.single() as SetVarStep).name)

        go("tap Simulate", "tap Run")
        seen("Morning check", "OK", "dry-run", "simulated", "DRY  flow.log")
        go("tap Close sheet", "tap Go live")
        assertEquals(RunMode.LIVE, flow().mode)
        go("tap Back", "tap Morning check [off]")
        seen("Morning check [on]", "REAL")
        perform("time +3h")
        val run = Rt.db.runs(flowId = saved.id, limit = 5).first { !it.simulated }
        assertEquals(RunStatus.OK to RunMode.LIVE, run.status to run.mode)
        assertEquals("time.schedule", run.trigger)
        go("open keelflow://log", "tap Morning check  OK")
        assertTrue(texts().toString(), texts().any { it.startsWith("OK  flow.log") })
        assertTrue(texts().any { it.contains("flow.log(message=" + Instant.ofEpochMilli(run.startedAt).atZone(ZoneId.systemDefault()).toLocalDate()) })
    }

    /** The steps as a tree: every kind, added at the end or inside a branch, edited with a negated guard, moved and deleted. */
    @Test fun stepTreeEditsLandInTheirBranches() {
        go("tap New flow",
            "tap Add step", "tap While", "tap Save",
            "tap Add to loop", "tap Stop", "type Message done", "tap Stop as failed", "tap Save",
            "tap Add step", "tap Delay", "tap Save",
            "tap Add step", "tap Repeat", "type \"Times (or a {{template}})\" 2", "tap Save",
            "tap Add to loop near Repeat 2 times", "tap Wait for an event", "type Provider flow", "type \"Event name\" emitted", "tap Save",
            "tap Add step", "tap If / else", "tap Save",
            "tap Add to else", "tap Set variable", "type Variable n", "tap Save",
            "tap More options near Delay 60000 ms", "tap Move down",
            // The first of its branch: nothing moves.
            "tap More options near Wait for flow.emitted", "tap Move up",
            "tap Delay 60000 ms", "type \"Milliseconds (or a {{template}})\" 500",
            "tap Set condition", "tap Weekdays", "type \"Weekdays 1=Mon .. 7=Sun\" 6,7", "tap Negate (NOT)", "tap Add", "tap Save",
            "tap More options near Set n =", "tap Delete",
            "tap Save")
        seen("Delay 500 ms", "only if not Sat,Sun")
        val s = flow().steps
        assertEquals(listOf(WhileStep::class, RepeatStep::class, DelayStep::class, IfStep::class), s.map { it::class })
        assertTrue(((s[0] as WhileStep).body.single() as StopStep).fail)
        assertEquals(WaitStep::class, (s[1] as RepeatStep).body.single()::class)
        assertEquals("500" to Condition.Not(Condition.Weekdays(setOf(6, 7))), (s[2] as DelayStep).let { it.ms to it.guard })
        assertTrue((s[3] as IfStep).otherwise.isEmpty())
    }

    /** Triggers: each schedule kind (an invalid one stays out), a provider trigger's required parameter, removal, the external token. */
    @Test fun triggersScheduleKindsParamsAndExternalToken() {
        go("tap New flow")
        for ((kind, field, value) in listOf(
            Triple("In N min", "Minutes from saving", "45"), Triple("Weekly", "Weekdays 1=Mon .. 7=Sun, comma separated", "1,3"),
            Triple("Monthly", "Day of month 1-31 or last", "last"), Triple("Cron", "minute hour day month weekday", "*/15 * * * *"),
            Triple("Every N min", "Every how many minutes (min 1)", "0"),
        )) go("tap Add trigger", "tap On a schedule", "tap $kind", "type \"$field\" $value", "tap Add")
        // Every 0 minutes is refused: the dialog stays with its error until the value is valid.
        seen("Interval must be at least 1 minute")
        go("type \"Every how many minutes (min 1)\" 15", "tap Add")
        seen("Every Mon, Wed at 09:00", "Last day of the month at 09:00", "Cron */15 * * * *", "Every 15 min")
        go("tap Add trigger", "type \"Search triggers\" battery drops", "tap Battery drops below", "tap Add")
        seen("‹Percent *: ›")
        go("type \"Percent *\" 20", "tap Add", "tap Add trigger", "type \"Search triggers\" outside", "tap Fired from outside", "tap Add")
        seen("Battery drops below (below=20)", "Fired from outside", "Save the flow to create its secret token.")
        go("tap Remove trigger", "tap Save")
        val f = flow()
        assertEquals(listOf("weekly", "monthly", "cron", "every", "device", "external"),
            f.triggers.map { it.schedule?.let { s -> s::class.simpleName!!.lowercase() } ?: it.provider })
        assertEquals(mapOf("below" to "20"), f.triggers[4].params)
        val first = Rt.secrets.flowToken(f.id)!!
        go("tap Rotate token")
        val second = Rt.secrets.flowToken(f.id)!!
        assertNotEquals(first, second)
        go("tap New token")
        seen("New token (copy now, it is not shown again): $second")
    }

    /** Sensitive actions need the confirmation to go live; an edit demotes to dry run; Back to dry run clears the confirmation. */
    @Test fun goLiveConfirmsSensitiveActionsAndEditsDemote() {
        go("tap New flow", "tap Add trigger", "type \"Search triggers\" run by hand", "tap Run by hand", "tap Add",
            "tap Add step", "tap Action", "tap Send an intent")
        seen("Problems", "Step 'send_intent': action is required")
        go("type \"action *\" com.example.PING", "type \"package *\" com.example", "tap broadcast", "tap Save", "tap Save",
            "tap Test")
        seen("OK", "dry-run", "simulated")
        assertTrue(texts().toString(), texts().any { it.contains("Would run app.send_intent(") && it.contains("kind=broadcast") && it.contains("(sensitive)") })
        go("tap Close sheet", "tap Go live")
        seen("Run for real?", "These actions will act for real:\n• app.send_intent")
        go("tap Cancel")
        assertEquals(RunMode.DRY, flow().mode)
        go("tap Go live", "tap Go live")
        assertEquals(RunMode.LIVE to FlowRules.sensitiveSignature(flow(), Rt.registry), flow().let { it.mode to it.liveConfirmedSig })
        val rev = flow().revision
        go("type Name Pinger", "tap Save")
        assertEquals(Triple(RunMode.DRY, "", rev + 1), flow().let { Triple(it.mode, it.liveConfirmedSig, it.revision) })
        go("tap Go live", "tap Go live", "tap Back to dry run")
        assertEquals(RunMode.DRY to "", flow().let { it.mode to it.liveConfirmedSig })
    }

    /** Guard conditions (compare with its operator, negation, time window, removal) and the settings, saved with the flow. */
    @Test fun guardConditionsAndSettings() {
        go("tap New flow", "tap Add condition", "type \"Value (template)\" {{event.level}}", "tap >=", "type \"Compared with\" 10",
            "tap Negate (NOT)", "tap Add",
            "tap Add condition", "tap Time window", "type \"From (HH:mm)\" 08:00", "type \"To (HH:mm, may wrap midnight)\" 20:00", "tap Add",
            "tap Add condition", "tap is empty", "tap Add")
        assertFalse(texts().contains("‹Compared with: ›"))
        go("tap Remove condition near 08:00", "tap Settings", "tap Ask me before each sensitive step", "type \"Cooldown (minutes)\" 5",
            "type \"Max runs per hour\" 5000", "type \"Dedupe key (template)\" {{event.id}}", "tap Save")
        val f = flow()
        assertEquals(Condition.And(listOf(Condition.Not(Condition.Cmp("{{event.level}}", Op.GTE, "10")), Condition.Cmp("", Op.EMPTY))), f.guard)
        assertEquals(listOf(true, 300_000L, 1000, "{{event.id}}"), listOf(f.approvePerRun, f.cooldownMs, f.maxRunsPerHour, f.dedupeKey))
    }

    /** Delete removes the flow and its token; a link to it then shows that it is gone. */
    @Test fun deleteRemovesFlowAndToken() {
        go("tap Browse templates", "tap Fire from a link or the launcher", "tap Rotate token")
        val id = flow().id
        go("tap More options", "tap Delete flow")
        seen("Delete External fire?", "The flow and its secret token are removed.")
        go("tap Delete")
        assertNull(Rt.db.flow(id))
        assertNull(Rt.secrets.flowToken(id))
        seen("No flows yet")
        go("open keelflow://flow/$id")
        seen("Flow not found", "This flow does not exist any more.")
    }
}
