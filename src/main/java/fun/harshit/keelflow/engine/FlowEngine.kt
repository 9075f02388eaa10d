package `fun`.harshit.keelflow.engine

import java.security.MessageDigest
import java.time.ZoneId
import java.util.UUID

/**
 * The engine listens for events, filters them by the flow's triggers, then runs the safety gates in
 * a set order: kill switch, loop check, quiet hours, battery guard, the flow guard, the cooldown,
 * the dedupe check, and then the runaway and rate limits. Everything needed from the platform is
 * injected, so this is plain, testable Kotlin.
 */
class FlowEngine(
    private val repo: FlowRepo,
    private val sink: RunSink,
    private val registry: ProviderRegistry,
    private val clock: EngineClock,
    private val config: () -> SafetyConfig,
    private val ambient: () -> Map<String, String> = { emptyMap() },
    /** The webhook source token for a flow (constant-time compared), or null when none. */
    private val tokenOf: (String) -> String? = { null },
    approver: Approver = DenyAll,
    private val notifier: FlowNotifier? = null,
    private val zone: () -> ZoneId = { ZoneId.systemDefault() },
    newId: () -> String = { UUID.randomUUID().toString().take(8) }
) {
    val limiter = RateLimiter(clock)
    private val deduper = Deduper(clock)
    private val breaker = CircuitBreaker(threshold = { config().circuitBreakerFailures })
    private val lastFired = mutableMapOf<String, Long>()
    private val lastBlockedLog = mutableMapOf<String, Long>()

    // The executor shares this limiter, so its limit checks and the engine's draw on the same
    // counters.
    private val executor = Executor(registry, clock, config, limiter, approver, zone, newId)
    private val newRunId: () -> String = newId

    /** Record a non-executed row, deduped to one per distinct reason per flow per minute. */
    private fun blocked(
        flow: Flow,
        event: TriggerEvent,
        status: RunStatus,
        reason: String,
        mode: RunMode = flow.mode
    ): RunRecord? {
        val key = "${flow.id}$reason"
        val now = clock.nowMs()
        // The fallback of -1,000,000 lets the first row for any key through. The key joins the
        // flow id with the full reason text, so reasons that carry changing numbers (battery
        // percent, loop chain) each get their own row per minute. Callers add the record to the
        // output only when it is not null.
        if (now - (lastBlockedLog[key] ?: -1_000_000L) < 60_000L) return null
        lastBlockedLog[key] = now
        val rec = RunRecord(
            id = newRunId(),
            flowId = flow.id,
            flowName = flow.name,
            trigger = "${event.provider}.${event.name}",
            mode = mode,
            status = status,
            startedAt = now,
            finishedAt = now,
            steps = emptyList(),
            error = reason,
            simulated = event.simulated
        )
        sink.record(rec)
        return rec
    }

    // event.* fields, event.provider/name and ambient values. flow.vars is merged separately with
    // higher priority (see dispatch).
    private fun eventVars(event: TriggerEvent): Map<String, String> =
        event.fields.mapKeys { "event.${it.key}" } +
            mapOf("event.provider" to event.provider, "event.name" to event.name) + ambient()

    private fun finishRun(flow: Flow, res: ExecResult, out: MutableList<RunRecord>, countFailure: Boolean = true) {
        val rec = res.record
        res.suspended?.let { sink.saveWaiting(it) }
        sink.record(rec)
        out.add(rec)
        if (!countFailure) return // test runs don't affect the breaker
        when (rec.status) {
            RunStatus.OK, RunStatus.STOPPED -> breaker.success(flow.id)
            RunStatus.FAILED -> if (breaker.failure(flow.id)) {
                // failure() returning true means the consecutive-failure threshold has been
                // reached.
                tripFlow(flow, "${config().circuitBreakerFailures} failed runs in a row: ${rec.error}")
            }
            else -> {} // record-only outcomes
        }
    }

    private fun scope(vars: Map<String, String>) = Scope(vars, TimeCtx(clock.nowMs(), zone()))

    private fun tokenOk(flow: Flow, event: TriggerEvent): Boolean {
        // With no token configured, or an empty one, a remote external event never authenticates.
        val expected = tokenOf(flow.id)?.takeIf { it.isNotEmpty() } ?: return false
        val presented = event.fields["token"] ?: return false
        // The comparison is constant-time, and byte arrays of different lengths compare as
        // unequal.
        return MessageDigest.isEqual(expected.toByteArray(), presented.toByteArray())
    }

    private fun tripFlow(flow: Flow, reason: String) {
        // Besides being disabled, the flow is forced to DRY mode and its dedupe key is cleared.
        // Resetting the breaker afterwards means re-enabling the flow starts from a zero failure
        // count.
        repo.save(flow.copy(enabled = false, mode = RunMode.DRY, dedupeKey = ""))
        notifier?.tripped(flow, reason)
        breaker.reset(flow.id)
    }

    /** Event entry point. Waiting-run resumes are checked first, before ordinary triggers. */
    suspend fun dispatch(event: TriggerEvent): List<RunRecord> {
        val out = mutableListOf<RunRecord>()
        // An atMs of zero is treated as unset and is stamped with the current time.
        val ev = if (event.atMs == 0L) event.copy(atMs = clock.nowMs()) else event
        // The token authenticated the delivery; don't leak it into the event.* or wait.* variables
        // of the runs it starts or resumes.
        val runEvent = if (ev.fields.containsKey("token")) ev.copy(fields = ev.fields - "token") else ev
        // Waiting runs: an exact provider/name match whose wait filter passes. Remote events only
        // resume through the external or server providers. Resumes skip the gates, dedupe and limits.
        sink.waiting()
            .filter { it.waitProvider == ev.provider && it.waitName == ev.name }
            .forEach { wait ->
                if (ev.origin == Origin.REMOTE && ev.provider != "external" && ev.provider != "server") return@forEach
                val match = Conditions.eval(wait.waitFilter, scope(eventVars(ev)))
                if (!match) return@forEach
                val flow = repo.flows().firstOrNull { it.id == wait.flowId } ?: return@forEach
                if (ev.origin == Origin.REMOTE && ev.provider == "external" && !tokenOk(flow, ev)) return@forEach
                // This is checked before removeWaiting, so the run stays stored and resumeDue
                // later records it as aborted.
                if (config().killSwitch) return@forEach // stays waiting; swept after the wait window
                // The wait is removed before resuming so later events cannot match it again. If
                // the resume waits again, finishRun saves the new waiting row.
                sink.removeWaiting(wait.runId)
                val res = executor.resume(flow, wait, runEvent, timedOut = false)
                finishRun(flow, res, out)
            }
        // Config is read once, so every gate in this pass sees the same snapshot.
        val cfg = config()
        for (flow in repo.flows()) {
            if (!flow.enabled) continue
            if (flow.triggers.none { triggerMatches(flow, it, ev) }) continue

            // 1) Gates in order; the first is the app's master off switch.
            if (cfg.killSwitch) {
                blocked(flow, ev, RunStatus.BLOCKED, "Kill switch is on")?.let { out.add(it) }
                continue
            }
            // Both conditions block. For example, with maxChainDepth 3, a chain a > b > c blocks
            // even a flow that is not in it.
            if (flow.id in ev.chain || ev.chain.size >= cfg.maxChainDepth) {
                blocked(flow, ev, RunStatus.BLOCKED, "Loop detected: chain ${ev.chain.joinToString(" > ")}")?.let { out.add(it) }
                continue
            }
            // flow.vars beats event values.
            val gateVars = eventVars(ev) + flow.vars
            if (cfg.quietHoursEnabled && flow.mode == RunMode.LIVE &&
                Conditions.window(cfg.quietFrom, cfg.quietTo, scope(gateVars).time.at(clock.nowMs()).toLocalTime())
            ) {
                blocked(flow, ev, RunStatus.SKIPPED, "Quiet hours ${cfg.quietFrom}-${cfg.quietTo}")?.let { out.add(it) }
                continue
            }
            if (flow.heavy) {
                val pct = ambient()["device.battery"]?.toDoubleOrNull()
                // A missing or non-numeric battery reading skips this guard. Charging counts only
                // when the value is exactly "true".
                if (pct != null && pct < cfg.batteryGuardPercent && ambient()["device.charging"] != "true") {
                    blocked(flow, ev, RunStatus.SKIPPED, "Battery guard: ${pct.toInt()}% is below ${cfg.batteryGuardPercent}%")?.let { out.add(it) }
                    continue
                }
            }
            if (!Conditions.eval(flow.guard, scope(gateVars))) {
                blocked(flow, ev, RunStatus.SKIPPED, "Flow guard was false: ${Conditions.describe(flow.guard)}")?.let { out.add(it) }
                continue
            }
            val last = lastFired[flow.id]
            if (flow.cooldownMs > 0 && last != null && clock.nowMs() - last < flow.cooldownMs) {
                blocked(flow, ev, RunStatus.SKIPPED, "Cooldown (${Schedules.durationText(flow.cooldownMs)})")?.let { out.add(it) }
                continue
            }
            // A key on the event wins and is used as given. The flow's key is used only when it is
            // non-blank and its window is above zero, and it is rendered against the gate
            // variables.
            val dedupeKey = ev.dedupeKey ?: flow.dedupeKey.takeIf { it.isNotBlank() && flow.dedupeWindowMs > 0 }
                ?.let { Templates.render(it, scope(gateVars)).text }
            if (dedupeKey != null) {
                // The 24-hour fallback can only apply to a key that came from the event, because a
                // flow key needs a positive window.
                val window = if (flow.dedupeWindowMs > 0) flow.dedupeWindowMs else 24 * Executor.HOUR
                if (deduper.isDuplicate("${flow.id}|$dedupeKey", window)) {
                    blocked(flow, ev, RunStatus.SKIPPED, "Duplicate event ($dedupeKey)")?.let { out.add(it) }
                    continue
                }
            }

            // 2) Runaway brake (trips the flow; the run itself is blocked), then the ordinary caps.
            if (!limiter.tryAcquire("runs:min:${flow.id}", cfg.runawayRunsPerMinute, 60_000L)) {
                tripFlow(flow, "Runaway: more than ${cfg.runawayRunsPerMinute} runs in a minute")
                blocked(flow, ev, RunStatus.BLOCKED, "Runaway flow disabled")?.let { out.add(it) }
                continue
            }
            if (!limiter.tryAcquire("runs:hour:${flow.id}", flow.maxRunsPerHour, Executor.HOUR)) {
                blocked(flow, ev, RunStatus.BLOCKED, "Flow limit of ${flow.maxRunsPerHour} runs/hour reached")?.let { out.add(it) }
                continue
            }
            if (!limiter.tryAcquire("runs:global", cfg.globalRunsPerHour, Executor.HOUR)) {
                blocked(flow, ev, RunStatus.BLOCKED, "Global limit of ${cfg.globalRunsPerHour} runs/hour reached")?.let { out.add(it) }
                continue
            }

            // A run is actually starting: stamp the cooldown and dedupe, then execute.
            lastFired[flow.id] = clock.nowMs()
            if (dedupeKey != null) deduper.mark("${flow.id}|$dedupeKey")
            val res = executor.run(flow, runEvent, flow.mode, ambient())
            finishRun(flow, res, out)
        }
        return out
    }

    /** The earliest wake time among waiting runs; null when none. */
    fun nextWakeMs(): Long? = sink.waiting().minOfOrNull { it.resumeAtMs }

    /** Resets the circuit breaker for a flow. */
    fun resetBreaker(flowId: String) = breaker.reset(flowId)

    /**
     * Resume every run whose wait window has elapsed (timeout path), or an aborted row when its
     * flow was deleted or the kill switch is on. Never executes the flow's actions for an abort.
     */
    suspend fun resumeDue(): List<RunRecord> {
        val out = mutableListOf<RunRecord>()
        val now = clock.nowMs()
        sink.waiting().filter { it.resumeAtMs <= now }.forEach { wait ->
            sink.removeWaiting(wait.runId)
            val flow = repo.flows().firstOrNull { it.id == wait.flowId }
            if (flow == null || config().killSwitch) {
                // The aborted row reuses the waiting run's id and steps, so it closes the same run
                // instead of starting a new one.
                val rec = RunRecord(
                    id = wait.runId,
                    flowId = wait.flowId,
                    flowName = wait.flowName,
                    trigger = "${wait.event.provider}.${wait.event.name}",
                    mode = wait.mode,
                    status = RunStatus.ABORTED,
                    startedAt = wait.startedAt,
                    finishedAt = now,
                    steps = wait.steps,
                    error = if (flow == null) "Flow was deleted" else "Kill switch is on",
                    simulated = wait.event.simulated
                )
                sink.record(rec)
                out.add(rec)
                return@forEach
            }
            // A due run that was waiting on an event timed out; a due delay just resumes.
            val res = executor.resume(flow, wait, waitEvent = null, timedOut = wait.waitProvider != null)
            finishRun(flow, res, out)
        }
        return out
    }

    /** Simulated run for "Test now": skips every gate, dedupe and limit except the kill switch. */
    suspend fun testRun(
        flow: Flow,
        event: TriggerEvent,
        mode: RunMode = RunMode.DRY
    ): RunRecord {
        val ev = event.copy(
            atMs = if (event.atMs == 0L) clock.nowMs() else event.atMs,
            simulated = true
        )
        if (config().killSwitch) {
            val now = clock.nowMs()
            val rec = RunRecord(
                id = newRunId(),
                flowId = flow.id,
                flowName = flow.name,
                trigger = "${ev.provider}.${ev.name}",
                mode = mode,
                status = RunStatus.ABORTED,
                startedAt = now,
                finishedAt = now,
                steps = emptyList(),
                error = "Kill switch is on",
                simulated = true
            )
            sink.record(rec)
            return rec
        }
        val out = mutableListOf<RunRecord>()
        val res = executor.run(flow, ev, mode, ambient())
        finishRun(flow, res, out, countFailure = false)
        // finishRun adds exactly one record, which is why single() holds.
        return out.single()
    }

    fun triggerMatches(flow: Flow, t: Trigger, event: TriggerEvent): Boolean {
        if (t.provider != event.provider || t.name != event.name) return false
        event.targetFlowId?.let { if (it != flow.id) return false } // event targeted at another flow
        if (event.origin == Origin.REMOTE) {
            // Remote events may match only external or server triggers, and only external triggers
            // require the token.
            if (t.provider != "external" && t.provider != "server") return false // local-only otherwise
            if (t.provider == "external" && !tokenOk(flow, event)) return false
        }
        return Conditions.eval(t.filter, scope(eventVars(event)))
    }
}
