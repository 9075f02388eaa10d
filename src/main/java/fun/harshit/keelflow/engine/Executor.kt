/*
 * Executes a flow by compiling its steps into an instruction array and walking it with a program
 * counter, building variables, loop counters and step records as it goes. run seeds the scope from
 * flow vars, ambient values, event fields and run identifiers, then hands a fresh RunState to
 * exec. resume restores a saved state after a delay or wait, and refuses it if the flow's revision
 * changed. exec ends at the end of the code, at a halt or at a limit, or it returns a WAITING
 * record with the next RunState, which the caller must later pass to resume. action carries each
 * provider call through rendering, required fields, allowlists, dry-run samples, confirmation,
 * rate limits, approval and retries.
 */
package `fun`.harshit.keelflow.engine

import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs a [Flow] one spine step at a time.
 *
 * A long delay or a wait stops the run at a spine boundary and returns the [RunState]
 * to resume it with. The executor enforces the run limits, allowlists, rate limits, the
 * real-mode confirm and per-run approval, and redacts secrets from run records.
 *
 * @param registry the providers and their action specs.
 * @param clock the only source of time.
 * @param config the current safety knobs (read fresh on every action).
 * @param limiter the counting limiter behind the hourly caps.
 * @param approver asked before a sensitive action in real mode when the flow wants approval per run.
 * @param zone the timezone for date and time fields.
 * @param newId makes the short id of a new run.
 */
class Executor(
    private val registry: ProviderRegistry,
    private val clock: EngineClock,
    private val config: () -> SafetyConfig,
    private val limiter: RateLimiter,
    private val approver: Approver = DenyAll,
    private val zone: () -> ZoneId = { ZoneId.systemDefault() },
    private val newId: () -> String = { UUID.randomUUID().toString().take(8) },
) {

    /**
     * Runs a flow.
     *
     * @param flow the flow, as saved at a known revision.
     * @param event the trigger that woke it.
     * @param mode whether actions are real or only described.
     * @param ambient extra variables added to the scope before the event fields.
     */
    suspend fun run(
        flow: Flow,
        event: TriggerEvent,
        mode: RunMode,
        ambient: Map<String, String> = emptyMap(),
    ): ExecResult {
        // Later puts overwrite earlier ones, so ambient values override flow vars. An event field
        // named "name" becomes "event.name" and replaces the event name set two lines below, and
        // flow.name, flow.id and run.id override any earlier key of the same name.
        val vars = HashMap<String, String>()
        vars.putAll(flow.vars)
        vars.putAll(ambient)
        vars["event.provider"] = event.provider
        vars["event.name"] = event.name
        for ((key, value) in event.fields) vars["event.$key"] = value
        vars["flow.name"] = flow.name
        vars["flow.id"] = flow.id

        // The default id is the first 8 characters of a random UUID string.
        val runId = newId()
        vars["run.id"] = runId

        // A new run starts at instruction 0 with no loop counters and no ops done; resumeAtMs is 0
        // because nothing is waiting yet.
        return exec(
            flow,
            RunState(
                runId = runId,
                flowId = flow.id,
                flowName = flow.name,
                flowRevision = flow.revision,
                pc = 0,
                vars = vars,
                counters = emptyMap(),
                opsDone = 0,
                event = event,
                mode = mode,
                startedAt = clock.nowMs(),
                resumeAtMs = 0L,
            ),
        )
    }

    /**
     * Continues a waiting run from its saved [RunState]; aborts it if the flow was
     * edited meanwhile.
     */
    suspend fun resume(
        flow: Flow,
        state: RunState,
        waitEvent: TriggerEvent?,
        timedOut: Boolean,
    ): ExecResult {
        // The saved pc indexes the instruction array compiled from the flow's steps, so it only
        // points at the right instruction if the steps are unchanged; the revision stands in for
        // that check.
        if (flow.revision != state.flowRevision) {
            return ExecResult(
                RunRecord(
                    id = state.runId,
                    flowId = state.flowId,
                    flowName = state.flowName,
                    trigger = trig(state.event),
                    mode = state.mode,
                    status = RunStatus.ABORTED,
                    startedAt = state.startedAt,
                    finishedAt = clock.nowMs(),
                    steps = state.steps,
                    error = "Flow was edited while the run was waiting",
                    simulated = state.event.simulated,
                ),
            )
        }
        // The wait.* variables are set only when the run stopped at a wait-for-event step, never
        // after a plain delay; waitEvent may be null, for example on a timeout, and then only
        // wait.timedout is added.
        val vars = HashMap(state.vars)
        if (state.waitProvider != null) {
            vars["wait.timedout"] = if (timedOut) "true" else "false"
            waitEvent?.fields?.forEach { (k, v) -> vars["wait.$k"] = v }
        }
        // The wait fields are cleared so that a later delay stop does not look like an event wait
        // on the next resume.
        return exec(
            flow,
            state.copy(
                vars = vars, waitProvider = null, waitName = null,
                waitFilter = null,
            ),
        )
    }

    companion object {
        /**
         * HOUR is one hour in milliseconds, the window for both hourly rate limits; MAX_LOOP caps
         * repeat counts and while iterations.
         */
        const val HOUR = 3_600_000L
        const val MAX_LOOP = 50
    }

    /**
     * Walks the instruction array from [initial]'s program counter to the next stopping
     * point.
     */
    private suspend fun exec(flow: Flow, initial: RunState): ExecResult {
        // The steps are recompiled on every exec, including on resume, and they must yield the
        // same layout the saved pc was taken from.
        val code = Compiler.compile(flow.steps)
        val vars = HashMap(initial.vars)
        val counters = HashMap(initial.counters)
        val steps = ArrayList(initial.steps)
        // cfg is read once for the per-run op and time limits; the kill switch is read fresh
        // through config() before every instruction.
        val cfg = config()
        var pc = initial.pc
        var opsDone = initial.opsDone
        val startedAt = initial.startedAt
        // startedMs marks the start of this exec call, not of the run, so maxRunMs limits each
        // segment between waits, while startedAt keeps the original start for the record.
        val startedMs = clock.nowMs()
        // ctl is shared with action so that a stopping action can hand back its error text.
        val ctl = Ctl()
        val live = initial.mode == RunMode.LIVE

        fun finish(status: RunStatus, message: String = ""): ExecResult = ExecResult(
            RunRecord(
                id = initial.runId,
                flowId = flow.id,
                flowName = flow.name,
                trigger = trig(initial.event),
                mode = initial.mode,
                status = status,
                startedAt = startedAt,
                finishedAt = clock.nowMs(),
                steps = steps,
                error = message,
                simulated = initial.event.simulated,
            ),
        )
        // The scope is rebuilt on each use so that time fields see the current clock and zone; it
        // wraps the live vars map.
        fun scopeBits(): Scope = Scope(vars, TimeCtx(clock.nowMs(), zone()))

        while (pc < code.size) {
            if (config().killSwitch) return finish(RunStatus.ABORTED, "Kill switch is on")
            // opsDone is carried across resumes, so the cap covers the whole run, and every
            // instruction counts, including jumps and loop checks. With maxOpsPerRun 100, the run
            // stops when opsDone is 100, before the 101st instruction.
            if (opsDone + 1 > cfg.maxOpsPerRun)
                return finish(RunStatus.FAILED, "Stopped: more than ${cfg.maxOpsPerRun} operations in one run")
            if (clock.nowMs() - startedMs > cfg.maxRunMs)
                return finish(RunStatus.FAILED, "Stopped: run took longer than ${cfg.maxRunMs / 1000}s")
            opsDone++

            when (val ins = code[pc]) {
                is Instr.Br -> {
                    if (Conditions.eval(ins.cond, scopeBits())) {
                        pc++
                    } else {
                        // The identity check records a skip only when this branch tests the step's
                        // own guard; other branches jump silently.
                        if (ins.step.guard === ins.cond) {
                            steps.add(
                                StepRecord(
                                    ins.step.id,
                                    ins.step.label.ifBlank { "Step" },
                                    StepStatus.SKIPPED,
                                    "Only-if guard was false",
                                ),
                            )
                        }
                        pc = ins.target
                    }
                }
                is Instr.Jmp -> pc = ins.target
                is Instr.Set -> {
                    val scope = scopeBits()
                    val rendered = Templates.render(ins.s.value, scope).text
                    // The variable keeps the unredacted value; only the detail text in the step
                    // record passes through Redact.
                    vars[ins.s.name] = rendered
                    steps.add(
                        StepRecord(
                            ins.s.id,
                            ins.s.label.ifBlank { "Set ${ins.s.name}" },
                            if (live) StepStatus.OK else StepStatus.DRY,
                            "${ins.s.name} = ${Redact.map(mapOf(ins.s.name to rendered))[ins.s.name]}",
                        ),
                    )
                    pc++
                }
                is Instr.Dly -> {
                    val scope = scopeBits()
                    val label = ins.s.label.ifBlank { "Wait" }
                    val raw = Templates.render(ins.s.ms, scope).text.trim()
                    // For example "1500.7" becomes 1500, "-5" becomes 0, a value above 604800000
                    // ms (seven days) is clamped to it, and "abc" gives null.
                    val ms = raw.toDoubleOrNull()?.toLong()?.coerceIn(0, 604_800_000)
                    if (ms == null) {
                        val msg = "Delay is not a number"
                        steps.add(StepRecord(ins.s.id, label, StepStatus.FAILED, msg))
                        return finish(RunStatus.FAILED, msg)
                    }
                    // Dry runs never sleep; with ms within inlineDelayMaxMs a real run sleeps in
                    // place, and a longer delay suspends the run.
                    if (!live) {
                        steps.add(
                            StepRecord(ins.s.id, label, StepStatus.DRY,
                                "Would wait ${Schedules.durationText(ms)}"),
                        )
                        pc++
                    } else if (ms <= cfg.inlineDelayMaxMs) {
                        clock.sleep(ms)
                        steps.add(
                            StepRecord(ins.s.id, label, StepStatus.OK, "Waited $ms ms",
                                durationMs = ms),
                        )
                        pc++
                    } else {
                        steps.add(
                            StepRecord(ins.s.id, label, StepStatus.WAITING,
                                "Waiting ${Schedules.durationText(ms)}"),
                        )
                        // pc + 1 makes resume continue after the delay, and copying initial keeps
                        // runId, event, mode and startedAt unchanged.
                        val next = initial.copy(
                            pc = pc + 1, vars = vars, counters = counters,
                            opsDone = opsDone, steps = steps,
                            resumeAtMs = ms + clock.nowMs(),
                        )
                        // The caller gets the partial record, marked WAITING, together with the
                        // state to resume from at resumeAtMs.
                        return ExecResult(finish(RunStatus.WAITING).record, next)
                    }
                }
                is Instr.Wt -> {
                    val label = ins.s.label.ifBlank { "Wait for ${ins.s.provider}.${ins.s.name}" }
                    if (!live) {
                        // Dry runs set wait.timedout to "false" so later templates can read it; no
                        // wait.* event fields are set.
                        vars["wait.timedout"] = "false"
                        steps.add(
                            StepRecord(ins.s.id, label, StepStatus.DRY,
                                "Would wait up to ${Schedules.durationText(ins.s.timeoutMs)} " +
                                    "for ${ins.s.provider}.${ins.s.name}"),
                        )
                        pc++
                    } else {
                        steps.add(
                            StepRecord(ins.s.id, label, StepStatus.WAITING,
                                "Waiting up to ${Schedules.durationText(ins.s.timeoutMs)} " +
                                    "for ${ins.s.provider}.${ins.s.name}"),
                        )
                        // The provider, name and filter saved here tell the caller which event
                        // should resume the run; resumeAtMs is the timeout deadline.
                        val next = initial.copy(
                            pc = pc + 1, vars = vars, counters = counters,
                            opsDone = opsDone, steps = steps,
                            waitProvider = ins.s.provider, waitName = ins.s.name,
                            waitFilter = ins.s.filter,
                            resumeAtMs = ins.s.timeoutMs + clock.nowMs(),
                        )
                        return ExecResult(finish(RunStatus.WAITING).record, next)
                    }
                }
                is Instr.Halt -> {
                    val scope = scopeBits()
                    val message = Templates.render(ins.s.message, scope).text
                    steps.add(
                        StepRecord(ins.s.id, ins.s.label.ifBlank { "Stop" }, StepStatus.OK, message),
                    )
                    // With fail set the run ends FAILED and the rendered message becomes the
                    // error; otherwise it ends STOPPED with an empty error.
                    return finish(
                        if (ins.s.fail) RunStatus.FAILED else RunStatus.STOPPED,
                        if (ins.s.fail) message else "",
                    )
                }
                is Instr.LoopInit -> {
                    val scope = scopeBits()
                    // For example "3.9" gives 3 iterations, "80" is clamped to 50, and a
                    // non-number gives 0, so the body is skipped.
                    val n = Templates.render(ins.s.count, scope).text.trim().toDoubleOrNull()
                        ?.toInt()?.coerceIn(0, MAX_LOOP) ?: 0
                    // Counters are keyed by slot, so nested loops with distinct slots keep
                    // separate counts, and they are saved in RunState across waits.
                    counters["i${ins.slot}"] = 0
                    counters["n${ins.slot}"] = n
                    pc++
                }
                is Instr.LoopCheck -> {
                    val i = counters["i${ins.slot}"] ?: 0
                    val n = counters["n${ins.slot}"] ?: 0
                    // i counts completed iterations, so n of 0 exits at once and n of 3 runs the
                    // body with i = 0, 1 and 2.
                    if (i >= n) {
                        pc = ins.exit
                    } else {
                        // loop.index is zero-based and loop.number one-based; nested loops
                        // overwrite the same two variables.
                        vars["loop.index"] = i.toString()
                        vars["loop.number"] = (i + 1).toString()
                        pc++
                    }
                }
                is Instr.LoopNext -> {
                    counters["i${ins.slot}"] = (counters["i${ins.slot}"] ?: 0) + 1
                    pc = ins.back
                }
                is Instr.WhileInit -> {
                    counters["i${ins.slot}"] = 0
                    pc++
                }
                is Instr.WhileCheck -> {
                    val i = counters["i${ins.slot}"] ?: 0
                    val scope = scopeBits()
                    // The condition is tested first, so a false condition exits quietly even at
                    // the limit; the limit is clamped, for example 0 becomes 1 and 200 becomes 50.
                    if (!Conditions.eval(ins.s.cond, scope)) {
                        pc = ins.exit
                    } else if (i >= ins.s.maxIterations.coerceIn(1, MAX_LOOP)) {
                        steps.add(
                            StepRecord(
                                ins.s.id,
                                ins.s.label.ifBlank { "While" },
                                StepStatus.BLOCKED,
                                "Loop stopped at the limit of ${ins.s.maxIterations} iterations",
                            ),
                        )
                        pc = ins.exit
                    } else {
                        vars["loop.index"] = i.toString()
                        pc++
                    }
                }
                is Instr.WhileNext -> {
                    counters["i${ins.slot}"] = (counters["i${ins.slot}"] ?: 0) + 1
                    pc = ins.back
                }
                is Instr.Act -> {
                    // action returns null to continue; any status it returns ends the run, with
                    // ctl.error as the message.
                    val status = action(flow, ins.s, initial, scopeBits(), vars, steps, ctl)
                    if (status != null) return finish(status, ctl.error)
                    pc++
                }
            }
        }
        return finish(RunStatus.OK)
    }

    /** Carries the error of the action that stopped the run. */
    class Ctl(
        var status: RunStatus = RunStatus.OK,
        var error: String = "",
    )

    /**
     * Runs one action step and records it. Returns the status to stop the flow with, or
     * null to continue.
     */
    private suspend fun action(
        flow: Flow,
        s: ActionStep,
        initial: RunState,
        scope: Scope,
        vars: HashMap<String, String>,
        steps: MutableList<StepRecord>,
        ctl: Ctl,
    ): RunStatus? {
        /**
         * Config is read fresh for each action, so caps or a kill switch changed mid-run apply to
         * the next call.
         */
        val cur = config()
        val live = initial.mode == RunMode.LIVE
        val label = s.label.ifBlank { "${s.provider}.${s.action}" }
        /**
         * Durations in the records run from here, so they include retries and backoff sleeps.
         */
        val startMs = clock.nowMs()

        fun rec(status: StepStatus, detail: String, attempt: Int = 0) {
            steps.add(StepRecord(s.id, label, status, detail, clock.nowMs() - startMs, attempt))
        }

        val provider = registry.provider(s.provider)
        val spec = provider?.describe()?.action(s.action)
        /**
         * OnError.CONTINUE applies only to an unknown action, missing fields and a failed call;
         * blocks, a missing confirmation and refused approval always stop the run.
         */
        if (provider == null || spec == null) {
            val msg = "Unknown action ${s.provider}.${s.action}"
            rec(StepStatus.FAILED, msg)
            ctl.error = msg
            return if (s.onError == OnError.CONTINUE) null else RunStatus.FAILED
        }

        val missing = ArrayList<String>()
        val rendered = LinkedHashMap<String, String>()
        /**
         * Unresolved template names are only reported in the detail; a step fails for them only
         * through the required-field check below.
         */
        for ((k, tpl) in s.args) {
            val r = Templates.render(tpl, scope)
            rendered[k] = r.text
            missing.addAll(r.missing)
        }

        /**
         * The preview masks fields marked secret in the spec and cuts each value to 120
         * characters.
         */
        val secrets = spec.fields.filter { it.secret }.map { it.name }.toSet()
        val preview = Redact.map(rendered, secrets).entries
            .joinToString(", ") { "${it.key}=${it.value.take(120)}" }
        val detail = "${s.provider}.${s.action}" +
            "($preview)" +
            if (missing.isEmpty()) "" else " [missing: ${missing.distinct().joinToString()}]"

        /**
         * A required field counts as missing when it was never given or rendered to blank or
         * whitespace.
         */
        val absent = spec.fields.filter { it.required && rendered[it.name].isNullOrBlank() }
        if (absent.isNotEmpty()) {
            val msg = "Missing " + absent.joinToString { it.name }
            rec(StepStatus.FAILED, "$msg: $detail")
            ctl.error = msg
            return if (s.onError == OnError.CONTINUE) null else RunStatus.FAILED
        }

        /**
         * Allowlists are checked before the mode branch, so dry runs also report blocked targets.
         */
        val blocked = Allowlists.check(spec, rendered, cur)
        if (blocked != null) {
            rec(StepStatus.BLOCKED, "$blocked: $detail")
            ctl.error = blocked
            return RunStatus.BLOCKED
        }

        /**
         * Dry runs fill outputs with sample values so later templates resolve; with resultVar "r",
         * output "id" becomes "r.id" and "r" takes the first output's sample.
         */
        if (!live) {
            val prefix = if (s.resultVar.isBlank()) "" else "${s.resultVar}."
            for (o in spec.outputs) vars[prefix + o.name] = o.sample
            if (s.resultVar.isNotBlank()) {
                vars[s.resultVar] = spec.outputs.firstOrNull()?.sample ?: ""
            }
            val note = if (spec.sensitivity == Sensitivity.SENSITIVE) " (sensitive)" else ""
            rec(StepStatus.DRY, "Would run $detail$note")
            return null
        }

        /**
         * The sensitivity signature is recomputed from the current flow and must match the one
         * stored when real mode was confirmed.
         */
        if (spec.sensitivity == Sensitivity.SENSITIVE) {
            val sig = FlowRules.sensitiveSignature(flow, registry)
            if (flow.liveConfirmedSig != sig) {
                rec(StepStatus.BLOCKED, "Sensitive action not confirmed for real mode: $detail")
                ctl.error = "Sensitive action not confirmed"
                return RunStatus.BLOCKED
            }
        }

        /**
         * The global bucket is checked before the per-provider one, and both are skipped in dry
         * runs.
         */
        if (!limiter.tryAcquire("actions:global", cur.globalActionsPerHour, HOUR)) {
            rec(StepStatus.BLOCKED, "Global action limit reached")
            ctl.error = "Global action limit reached"
            return RunStatus.BLOCKED
        }
        /**
         * A per-provider cap overrides the default cap.
         */
        val cap = cur.providerActionsPerHour[s.provider] ?: cur.defaultProviderActionsPerHour
        if (!limiter.tryAcquire("actions:${s.provider}", cap, HOUR)) {
            rec(StepStatus.BLOCKED, "Limit of $cap actions/hour for ${s.provider} reached")
            ctl.error = "Provider rate limit"
            return RunStatus.BLOCKED
        }

        if (spec.sensitivity == Sensitivity.SENSITIVE && flow.approvePerRun) {
            // The kill switch is read again so that no approval is asked once it is on.
            val ok = if (config().killSwitch) {
                false
            } else {
                approver.approve(flow.name, detail, cur.approvalTimeoutMs)
            }
            if (!ok) {
                rec(StepStatus.BLOCKED, "Not approved: $detail")
                ctl.error = "Not approved"
                return RunStatus.BLOCKED
            }
        }

        /**
         * Retries are clamped to 0 through 5, giving 1 to 6 attempts, and the timeout to between
         * 100 ms and 10 minutes.
         */
        val attempts = s.retries.coerceIn(0, 5) + 1
        val timeout = s.timeoutMs.coerceIn(100, 600_000)
        var result = ActionResult(false, message = "")
        var timedOut = false
        var attempt = 0
        while (attempt < attempts) {
            attempt++
            if (config().killSwitch) {
                rec(StepStatus.BLOCKED, "Kill switch is on", attempt)
                ctl.error = "Kill switch is on"
                return RunStatus.ABORTED
            }
            timedOut = false
            // A null result means the call ran past its timeout.
            result = try {
                withTimeoutOrNull(timeout) {
                    provider.invoke(
                        s.action,
                        rendered + ("_chain" to (initial.event.chain + flow.id).joinToString(",")),
                    )
                } ?: ActionResult(false, message = "Timed out after ${s.timeoutMs} ms", retryable = true)
                    .also { timedOut = true }
            } catch (e: CancellationException) {
                // Cancellation must reach the caller, not count as a failed attempt.
                throw e
            } catch (e: Exception) {
                // Any other exception is treated as a retryable failure, with its message or class
                // name.
                ActionResult(false, message = e.message ?: e.javaClass.simpleName, retryable = true)
            }
            // The loop ends on success, on a non-retryable failure or after the last attempt, so
            // no sleep follows the final try.
            if (result.ok || !result.retryable || attempt >= attempts) break
            // The backoff doubles on each attempt, with the shift capped at 16 and the sleep at 60
            // s: for backoffMs 500 it sleeps 500, 1000 and then 2000 ms, and a negative backoff
            // sleeps 0.
            clock.sleep(minOf(s.backoffMs.coerceAtLeast(0) shl minOf(attempt - 1, 16), 60_000L))
        }

        /**
         * Only the scrubbed message reaches variables, records and the run error.
         */
        val scrubbed = Redact.scrub(result.message)
        if (result.ok) {
            val prefix = if (s.resultVar.isBlank()) "" else "${s.resultVar}."
            for ((k, v) in result.outputs) vars[prefix + k] = v
            // resultVar takes the "value" output if there is one, otherwise the message.
            if (s.resultVar.isNotBlank()) vars[s.resultVar] = result.outputs["value"] ?: scrubbed
            vars["last.ok"] = "true"
            vars["last.message"] = scrubbed
            rec(StepStatus.OK, detail + if (scrubbed.isBlank()) "" else " -> $scrubbed", attempt)
            return null
        }
        vars["last.ok"] = "false"
        vars["last.message"] = scrubbed
        /**
         * timedOut is reset on each attempt, so it reflects only the final one.
         */
        val status = if (timedOut)
            StepStatus.TIMEOUT else StepStatus.FAILED
        rec(status, "$detail -> $scrubbed", attempt)
        ctl.error = "${s.provider}.${s.action} failed: $scrubbed"
        return if (s.onError == OnError.CONTINUE) null else RunStatus.FAILED
    }

    /** The trigger display `provider.name`, for run records and resume. */
    private fun trig(event: TriggerEvent): String = "${event.provider}.${event.name}"
}
