/*
 * Unit tests of FlowEngine through the Rig fakes, covering dispatch and its gates, suspending and
 * resuming runs, dry test runs, and the executor's step rules. Each test builds a Rig, fires
 * events or calls resumeDue, and reads the returned RunRecords, the provider's calls, the sink's
 * waiting states and the trip reasons. Time moves only through advance or the clock, so windows
 * such as cooldowns and hourly limits are checked at their exact edges. The last test drives
 * RateLimiter, Deduper and CircuitBreaker directly on one clock.
 */
package `fun`.harshit.keelflow.engine

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FlowEngineTest {

    // ---- dispatch: matching and the gates ----

    @Test fun dispatchRunsMatchingEnabledFlowsOnly() {
        val off = liveFlow(note("x"), id = "off").copy(enabled = false)
        val filtered = liveFlow(note("y"), id = "f2").copy(
            triggers = listOf(Trigger("app", "tick", filter = cmp("{{event.kind}}", Op.EQ, "b"))))
        val rig = Rig(liveFlow(note("hi {{event.who}}")), off, filtered)
        // off is disabled, and f2's filter wants kind b while the event carries a, so only f1
        // matches.
        val out = rig.fire(TICK.copy(fields = mapOf("who" to "Ann", "kind" to "a")))
        assertEquals(listOf("f1"), out.map { it.flowId })
        assertEquals(RunStatus.OK, out[0].status)
        assertEquals(out, rig.sink.records)
        // Templates are rendered from the event's fields, and the engine adds a _chain argument
        // holding the flow id to the provider call.
        assertEquals(listOf("note" to mapOf("msg" to "hi Ann", "_chain" to "f1")), rig.provider.calls)
        assertTrue(rig.fire(TriggerEvent("app", "other")).isEmpty())
    }

    @Test fun killSwitchBlocksOncePerMinute() {
        val rig = Rig(liveFlow(note("x")), cfg = SafetyConfig(killSwitch = true))
        val first = rig.fire().single()
        assertEquals(RunStatus.BLOCKED, first.status)
        assertEquals("Kill switch is on", first.error)
        // The kill switch records a BLOCKED run at most once a minute per flow: 30 s later nothing
        // is recorded, and 61 s after the first block it is recorded again.
        rig.advance(30_000)
        assertTrue(rig.fire().isEmpty())
        rig.advance(31_000)
        assertEquals(1, rig.fire().size)
        assertTrue(rig.provider.calls.isEmpty())
    }

    @Test fun loopChainBlocks() {
        val rig = Rig(liveFlow(note("x")))
        // A chain that already holds the flow counts as a loop; a chain of three other flows is
        // blocked as well.
        assertEquals("Loop detected: chain f1", rig.fire(TICK.copy(chain = listOf("f1"))).single().error)
        assertEquals(RunStatus.BLOCKED, rig.fire(TICK.copy(chain = listOf("a", "b", "c"))).single().status)
        assertTrue(rig.provider.calls.isEmpty())
    }

    @Test fun quietHoursSkipLiveFlowsButNotDry() {
        val dry = liveFlow(note("d"), id = "dry").copy(mode = RunMode.DRY)
        val rig = Rig(liveFlow(note("x")), dry, cfg = SafetyConfig(quietHoursEnabled = true))
        // 23:30 in the rig's UTC zone falls inside the 23:00-07:00 window, which holds back LIVE
        // flows only.
        rig.clock.now = utc("2024-01-03T23:30")
        val out = rig.fire().associateBy { it.flowId }
        assertEquals(RunStatus.SKIPPED, out["f1"]!!.status)
        assertEquals("Quiet hours 23:00-07:00", out["f1"]!!.error)
        assertEquals(RunStatus.OK, out["dry"]!!.status)
        rig.clock.now = utc("2024-01-04T07:00")
        assertEquals(RunStatus.OK, rig.fire().first { it.flowId == "f1" }.status)
    }

    @Test fun batteryGuardSkipsHeavyFlowsUnlessCharging() {
        val heavy = liveFlow(note("x")).copy(heavy = true)
        // A heavy flow is stopped when the battery reading is below 15%, unless charging reads
        // true.
        assertEquals("Battery guard: 10% is below 15%",
            Rig(heavy, ambient = mapOf("device.battery" to "10")).fire().single().error)
        assertEquals(RunStatus.OK,
            Rig(heavy, ambient = mapOf("device.battery" to "10", "device.charging" to "true")).fire().single().status)
    }

    @Test fun guardFalseSkipsWithItsDescription() {
        // The guard is evaluated against the event: 3 > 5 is false, so the run is SKIPPED with the
        // guard's text in the error.
        val rig = Rig(liveFlow(note("x")).copy(guard = cmp("{{event.level}}", Op.GT, "5")))
        val skipped = rig.fire(TICK.copy(fields = mapOf("level" to "3"))).single()
        assertEquals(RunStatus.SKIPPED, skipped.status)
        assertEquals("Flow guard was false: {{event.level}} > 5", skipped.error)
        assertEquals(RunStatus.OK, rig.fire(TICK.copy(fields = mapOf("level" to "9"))).single().status)
    }

    @Test fun cooldownSkipsUntilItElapses() {
        val rig = Rig(liveFlow(note("x")).copy(cooldownMs = 60_000))
        assertEquals(RunStatus.OK, rig.fire().single().status)
        rig.advance(10_000)
        // 10 s into a 60 s cooldown the run is refused, and the error gives the cooldown in
        // minutes.
        assertEquals("Cooldown (1 min)", rig.fire().single().error)
        rig.advance(50_000)
        // At exactly 60 s the cooldown has elapsed, so the edge counts as free.
        assertEquals(RunStatus.OK, rig.fire().single().status)
    }

    @Test fun dedupeByRenderedFlowKeyOrEventKey() {
        val rig = Rig(liveFlow(note("x")).copy(dedupeKey = "{{event.id}}", dedupeWindowMs = 60_000))
        fun ev(id: String) = TICK.copy(fields = mapOf("id" to id))
        assertEquals(RunStatus.OK, rig.fire(ev("7")).single().status)
        // The flow's dedupe key renders to 7, so a second event with id 7 inside the window is a
        // duplicate.
        assertEquals("Duplicate event (7)", rig.fire(ev("7")).single().error)
        assertEquals(RunStatus.OK, rig.fire(ev("8")).single().status)
        // An event's own key wins over the flow's template.
        assertEquals(RunStatus.OK, rig.fire(ev("7").copy(dedupeKey = "k")).single().status)
        assertEquals("Duplicate event (k)", rig.fire(ev("9").copy(dedupeKey = "k")).single().error)
        rig.advance(60_000)
        // At exactly the window's length after 7 was marked, it is accepted again.
        assertEquals(RunStatus.OK, rig.fire(ev("7")).single().status)
    }

    @Test fun hourlyAndGlobalLimitsBlock() {
        val rig = Rig(liveFlow(note("x")).copy(maxRunsPerHour = 2))
        repeat(2) { assertEquals(RunStatus.OK, rig.fire().single().status) }
        // The third run within the hour reaches maxRunsPerHour; an hour later the window has room
        // again.
        assertEquals("Flow limit of 2 runs/hour reached", rig.fire().single().error)
        rig.advance(3_600_000)
        assertEquals(RunStatus.OK, rig.fire().single().status)

        val two = Rig(liveFlow(note("a")), liveFlow(note("b"), id = "f2"), cfg = SafetyConfig(globalRunsPerHour = 1))
        val out = two.fire()
        // The global limit counts across flows: f1 takes the one slot and f2 is blocked in the
        // same dispatch.
        assertEquals(listOf(RunStatus.OK, RunStatus.BLOCKED), out.map { it.status })
        assertEquals("Global limit of 1 runs/hour reached", out[1].error)
    }

    @Test fun runawayFlowIsTrippedToDryAndDisabled() {
        val rig = Rig(liveFlow(note("x")), cfg = SafetyConfig(runawayRunsPerMinute = 2))
        rig.fire(); rig.fire()
        // With at most 2 runs a minute, the third fire trips the flow: it is saved disabled and in
        // DRY mode, and the notifier gets the reason.
        assertEquals("Runaway flow disabled", rig.fire().single().error)
        val saved = rig.repo.get("f1")
        assertFalse(saved.enabled)
        assertEquals(RunMode.DRY, saved.mode)
        assertEquals(listOf("Runaway: more than 2 runs in a minute"), rig.tripped)
        assertTrue(rig.fire().isEmpty())
    }

    @Test fun circuitBreakerTripsAfterConsecutiveFailuresOnly() {
        val rig = Rig(liveFlow(note("x")), cfg = SafetyConfig(circuitBreakerFailures = 2))
        var ok = false
        rig.provider.answer = { _, _ -> if (ok) ActionResult(true) else ActionResult(false, message = "boom") }
        assertEquals(RunStatus.FAILED, rig.fire().single().status)
        // The order is failure, success, failure, failure; the success resets the count, so only
        // the last two in a row trip the breaker at a threshold of 2.
        ok = true; rig.fire()
        ok = false
        assertEquals("app.note failed: boom", rig.fire().single().error)
        assertTrue(rig.repo.get("f1").enabled)
        rig.fire()
        assertFalse(rig.repo.get("f1").enabled)
        assertEquals(listOf("2 failed runs in a row: app.note failed: boom"), rig.tripped)
    }

    @Test fun remoteExternalFireNeedsTheFlowToken() {
        val ext = liveFlow(note("t={{event.token}} v={{event.v}}")).copy(triggers = listOf(Trigger("external", "fire")))
        val other = ext.copy(id = "f2")
        val rig = Rig(ext, other, tokens = mapOf("f1" to "s3cret"))
        fun fire(token: String, target: String? = "f1") = rig.fire(TriggerEvent("external", "fire",
            mapOf("token" to token, "v" to "1"), origin = Origin.REMOTE, targetFlowId = target))
        // A remote external.fire needs the target flow's token: a wrong token starts nothing, and
        // a right token aimed at another flow id starts nothing either.
        assertTrue(fire("wrong").isEmpty())
        assertTrue(fire("s3cret", target = "f3").isEmpty())
        assertEquals(listOf("f1"), fire("s3cret").map { it.flowId })
        // The token authenticated the event but never reaches its variables.
        assertEquals(listOf("t= v=1"), rig.provider.msgs())
        // Nor the wait.* variables of a run that it resumes.
        val waiter = Rig(liveFlow(WaitStep("w", provider = "external", name = "fire", timeoutMs = 300_000),
            note("t={{wait.token}} v={{wait.v}}")), tokens = mapOf("f1" to "s3cret"))
        waiter.fire()
        // No target id is given, yet f1's waiting run resumes on its token.
        waiter.fire(TriggerEvent("external", "fire", mapOf("token" to "s3cret", "v" to "2"), origin = Origin.REMOTE))
        assertEquals(listOf("t= v=2"), waiter.provider.msgs())
        // Remote events cannot start local triggers.
        assertTrue(Rig(liveFlow(note("x"))).fire(TICK.copy(origin = Origin.REMOTE)).isEmpty())
    }

    // ---- suspend and resume ----

    @Test fun longDelaySuspendsAndResumeDueContinues() {
        val flow = liveFlow(SetVarStep("s", name = "a", value = "1"), DelayStep("d", ms = "60000"), note("a={{a}}"))
        val rig = Rig(flow)
        val started = rig.clock.now
        // A 60 s delay is not slept inline: the run is saved as WAITING with resumeAtMs 60 000 ms
        // after the start.
        val waiting = rig.fire().single()
        assertEquals(RunStatus.WAITING, waiting.status)
        val state = rig.sink.waits.values.single()
        assertEquals(started + 60_000, state.resumeAtMs)
        // nextWakeMs reports the earliest resume time, and null once nothing is waiting.
        assertEquals(state.resumeAtMs, rig.engine.nextWakeMs())
        assertTrue(rig.due().isEmpty())
        rig.advance(60_000)
        val done = rig.due().single()
        assertEquals(RunStatus.OK, done.status)
        // The resumed run keeps its id, and its steps include the delay's WAITING entry; the
        // variable a set before the wait still holds 1.
        assertEquals(waiting.id, done.id)
        assertEquals(listOf(StepStatus.OK, StepStatus.WAITING, StepStatus.OK), done.steps.map { it.status })
        assertEquals(listOf("a=1"), rig.provider.msgs())
        assertTrue(rig.sink.waits.isEmpty())
        assertNull(rig.engine.nextWakeMs())
    }

    @Test fun shortDelaySleepsInline() {
        val rig = Rig(liveFlow(DelayStep("d", ms = "{{event.ms}}"), note("x")))
        assertEquals(RunStatus.OK, rig.fire(TICK.copy(fields = mapOf("ms" to "500"))).single().status)
        // 500 ms is slept inline through the clock instead of being saved as a waiting run.
        assertEquals(listOf(500L), rig.clock.slept)
        assertEquals("Delay is not a number", rig.fire(TICK.copy(fields = mapOf("ms" to "soon"))).single().error)
    }

    /**
     * Waits for app.reply with ok equal to yes, then notes the reply's text and whether the wait
     * timed out.
     */
    private fun waitFlow() = liveFlow(
        WaitStep("w", provider = "app", name = "reply", filter = cmp("{{event.ok}}", Op.EQ, "yes"), timeoutMs = 300_000),
        note("{{wait.text}}|{{wait.timedout}}"),
    )

    @Test fun waitIsResumedByMatchingEventWithWaitVars() {
        val rig = Rig(waitFlow())
        assertEquals(RunStatus.WAITING, rig.fire().single().status)
        // A reply that fails the wait's filter neither resumes the run nor starts a flow, so
        // nothing is returned.
        assertTrue(rig.fire(TriggerEvent("app", "reply", mapOf("ok" to "no"))).isEmpty())
        val done = rig.fire(TriggerEvent("app", "reply", mapOf("ok" to "yes", "text" to "hi"))).single()
        assertEquals(RunStatus.OK, done.status)
        assertEquals(listOf("hi|false"), rig.provider.msgs())
        assertTrue(rig.sink.waits.isEmpty())
    }

    @Test fun waitTimesOutThroughResumeDue() {
        val rig = Rig(waitFlow())
        rig.fire()
        rig.advance(300_000)
        // Once the 300 s timeout has passed, resumeDue goes on with wait.timedout true and an
        // empty wait.text.
        assertEquals(RunStatus.OK, rig.due().single().status)
        assertEquals(listOf("|true"), rig.provider.msgs())
    }

    @Test fun dueRunsAbortWhenFlowDeletedEditedOrKilled() {
        val rig = Rig(waitFlow())
        rig.fire()
        // Raising the revision while the run waits makes resumeDue abort it as edited.
        rig.repo.list[0] = rig.repo.list[0].copy(revision = 2)
        rig.advance(300_000)
        assertEquals("Flow was edited while the run was waiting", rig.due().single().error)

        rig.repo.list[0] = waitFlow()
        rig.fire()
        rig.cfg = SafetyConfig(killSwitch = true)
        rig.advance(300_000)
        assertEquals("Kill switch is on", rig.due().single().error)

        rig.cfg = SafetyConfig()
        rig.fire()
        rig.repo.list.clear()
        rig.advance(300_000)
        val aborted = rig.due().single()
        assertEquals(RunStatus.ABORTED, aborted.status)
        assertEquals("Flow was deleted", aborted.error)
        assertTrue(rig.provider.calls.isEmpty())
    }

    // ---- test run ----

    @Test fun testRunIsDrySimulatedAndSkipsGates() {
        val flow = liveFlow(
            ActionStep("a", provider = "app", action = "note", resultVar = "r"),
            WaitStep("w", provider = "app", name = "reply", timeoutMs = 60_000),
            SetVarStep("s", name = "x", value = "{{r}}/{{r.value}}/{{wait.timedout}}"),
        ).copy(enabled = false, guard = cmp("1", Op.EQ, "2"))
        val rig = Rig(flow)
        // testRun ignores enabled and the false guard, and runs every step dry.
        val rec = runBlocking { rig.engine.testRun(flow, TICK) }
        assertEquals(RunStatus.OK, rec.status)
        assertEquals(RunMode.DRY, rec.mode)
        assertTrue(rec.simulated)
        assertEquals(listOf(StepStatus.DRY, StepStatus.DRY, StepStatus.DRY), rec.steps.map { it.status })
        // Dry steps use the action's declared output samples, so r and r.value render as sample
        // and the wait counts as not timed out.
        assertEquals("x = sample/sample/false", rec.steps[2].detail)
        assertTrue(rig.provider.calls.isEmpty())
        assertTrue(rig.sink.waits.isEmpty())

        rig.cfg = SafetyConfig(killSwitch = true)
        // The kill switch still aborts a test run.
        assertEquals(RunStatus.ABORTED, runBlocking { rig.engine.testRun(flow, TICK) }.status)
    }

    // ---- executor rules under a live run ----

    @Test fun controlFlowStepsAndLoops() {
        val flow = liveFlow(
            IfStep("if", cond = cmp("{{event.n}}", Op.GT, "1"),
                then = listOf(note("big")), otherwise = listOf(note("small"))),
            RepeatStep("rep", count = "3", body = listOf(note("i{{loop.index}}n{{loop.number}}"))),
            SetVarStep("c", name = "c", value = "0"),
            WhileStep("wh", cond = cmp("{{c}}", Op.NE, "x"), maxIterations = 2, body = listOf(SetVarStep("c2", name = "c", value = "{{loop.index}}"))),
            note("skipped", id = "g").copy(guard = cmp("{{c}}", Op.EMPTY)),
            StopStep("stop", message = "done {{c}}"),
            note("never"),
        )
        val rig = Rig(flow)
        // With n = 5 the if takes its then branch, and the repeat runs 3 times with a 0-based
        // index and a 1-based number.
        val rec = rig.fire(TICK.copy(fields = mapOf("n" to "5"))).single()
        // The StopStep ends the run as STOPPED, so the last note never runs.
        assertEquals(RunStatus.STOPPED, rec.status)
        assertEquals(listOf("big", "i0n1", "i1n2", "i2n3"), rig.provider.msgs())
        val byId = rec.steps.associateBy { it.stepId }
        // The while loop stops at maxIterations 2 with its condition still true, which marks it
        // BLOCKED; c ends at 1, its last index.
        assertEquals(StepStatus.BLOCKED, byId["wh"]!!.status)
        // c is not empty, so the step's only-if guard skips it.
        assertEquals("Only-if guard was false", byId["g"]!!.detail)
        assertEquals("done 1", byId["stop"]!!.detail)

        rig.provider.calls.clear()
        rig.advance(3_600_000)
        rig.fire(TICK.copy(fields = mapOf("n" to "0")))
        assertEquals("small", rig.provider.msgs().first())

        val failing = Rig(liveFlow(StopStep("s", message = "bad {{event.n}}", fail = true)))
        val rec2 = failing.fire(TICK.copy(fields = mapOf("n" to "2"))).single()
        // A StopStep with fail set makes its rendered message the run's error, with status FAILED.
        assertEquals(RunStatus.FAILED to "bad 2", rec2.status to rec2.error)
    }

    @Test fun opBudgetStopsRunawayLoops() {
        val rig = Rig(liveFlow(RepeatStep("r", count = "50", body = listOf(note("x")))), cfg = SafetyConfig(maxOpsPerRun = 10))
        // 50 repeats exceed a budget of 10 operations, so the run fails partway.
        val rec = rig.fire().single()
        assertEquals(RunStatus.FAILED, rec.status)
        assertEquals("Stopped: more than 10 operations in one run", rec.error)
    }

    @Test fun sensitiveActionsNeedConfirmationApprovalAndAllowlist() {
        val send = ActionStep("s", provider = "app", action = "send", args = mapOf("to" to "{{event.to}}"))
        val ev = TICK.copy(fields = mapOf("to" to "ann@ok.com"))
        val cfg = SafetyConfig(recipients = listOf("@ok.com"))
        val unconfirmed = Rig(liveFlow(send), cfg = cfg)
        // send is sensitive and the flow was never confirmed, so the live run refuses it.
        assertEquals("Sensitive action not confirmed", unconfirmed.fire(ev).single().error)

        // goLive with confirmed = true returns, as the first of its pair, the flow with its
        // sensitive steps confirmed.
        val confirmed = FlowRules.goLive(liveFlow(send), unconfirmed.registry, confirmed = true).first
        val rig = Rig(confirmed, cfg = cfg)
        assertEquals(RunStatus.OK, rig.fire(ev).single().status)
        // The rendered recipient must match an allowlist entry; @ok.com covers the first address
        // but not this one.
        val evil = rig.fire(TICK.copy(fields = mapOf("to" to "eve@evil.com"))).single()
        assertEquals(RunStatus.BLOCKED to "Recipient eve@evil.com is not in the allowlist", evil.status to evil.error)
        // Without a to field the required recipient renders empty and the step fails as missing.
        assertEquals("Missing to", rig.fire(TICK).single().error)
        assertEquals(1, rig.provider.calls.size)

        val perRun = confirmed.copy(approvePerRun = true)
        // approvePerRun asks the approver on every run, and the rig's default approver denies.
        assertEquals("Not approved", Rig(perRun, cfg = cfg).fire(ev).single().error)
        val approver = TestApprover(true)
        assertEquals(RunStatus.OK, Rig(perRun, cfg = cfg, approver = approver).fire(ev).single().status)
        assertEquals(1, approver.asked)
    }

    @Test fun retriesWithBackoffThenFailOrContinue() {
        val flaky = note("x").copy(retries = 2, backoffMs = 500)
        val rig = Rig(liveFlow(flaky))
        rig.provider.answer = { _, _ -> ActionResult(false, message = "down token=abc", retryable = true) }
        val rec = rig.fire().single()
        assertEquals(RunStatus.FAILED, rec.status)
        assertEquals("app.note failed: down token=***", rec.error)
        // Two retries make three attempts, and the backoff doubles from 500 ms to 1000 ms; the
        // token in the message is masked.
        assertEquals(3, rec.steps.single().attempts)
        assertEquals(listOf(500L, 1000L), rig.clock.slept)

        val cont = Rig(liveFlow(flaky.copy(onError = OnError.CONTINUE), note("{{last.ok}}: {{last.message}}", id = "n2")))
        var first = true
        // Only the first call fails, and it is not retryable; CONTINUE lets the run end OK, and
        // the next note sees last.ok false with the message.
        cont.provider.answer = { _, _ -> if (first) { first = false; ActionResult(false, message = "nope") } else ActionResult(true) }
        assertEquals(RunStatus.OK, cont.fire().single().status)
        assertEquals("false: nope", cont.provider.msgs().last())
    }

    @Test fun actionOutputsLandInResultVars() {
        // {{r}} renders the value output itself, while r.value and r.extra pick named outputs.
        val rig = Rig(liveFlow(note("x").copy(resultVar = "r"), note("{{r}} {{r.value}} {{r.extra}}", id = "n2")))
        rig.provider.answer = { _, a -> if (a["msg"] == "x") ActionResult(true, mapOf("value" to "v", "extra" to "e")) else ActionResult(true) }
        rig.fire()
        assertEquals("v v e", rig.provider.msgs().last())
    }

    @Test fun limiterDeduperAndBreakerWindows() {
        val clock = TestClock(0)
        val lim = RateLimiter(clock)
        // Two acquisitions are allowed per 1000 ms window for key k.
        assertTrue(lim.tryAcquire("k", 2, 1000))
        clock.now = 500
        assertTrue(lim.tryAcquire("k", 2, 1000))
        assertFalse(lim.tryAcquire("k", 2, 1000))
        clock.now = 1000
        // At 1000 the acquisition made at 0 has left the window, so one slot is free again.
        assertTrue(lim.tryAcquire("k", 2, 1000))
        assertFalse(lim.tryAcquire("z", 0, 1000))

        val d = Deduper(clock)
        assertFalse(d.isDuplicate("a", 100))
        d.mark("a")
        clock.now += 99
        // 99 ms after marking, the 100 ms window still holds a; at 100 ms it has expired.
        assertTrue(d.isDuplicate("a", 100))
        clock.now += 1
        assertFalse(d.isDuplicate("a", 100))

        var threshold = 3
        val b = CircuitBreaker { threshold }
        assertFalse(b.failure("f"))
        threshold = 2
        // The threshold is read on each failure, so the second failure trips once the threshold is
        // lowered to 2.
        assertTrue(b.failure("f"))
        b.success("f")
        // A success resets the count, so the next single failure does not trip.
        assertFalse(b.failure("f"))
    }
}
