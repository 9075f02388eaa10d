package `fun`.harshit.keelflow.engine

import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking

/** In-memory ports for the engine tests. Time only moves when a test (or sleep) moves it. */
class TestClock(var now: Long = utc("2024-01-03T12:00")) : EngineClock {
    val slept = mutableListOf<Long>()
    override fun nowMs() = now
    /**
     * Sleeping moves now forward instead of waiting, and logs the amount so that tests can check
     * backoff delays.
     */
    override suspend fun sleep(ms: Long) { slept += ms; now += ms }
}

class MemRepo(flows: List<Flow>) : FlowRepo {
    val list = flows.toMutableList()
    override fun flows() = list.toList()
    /**
     * Only replaces a flow that has the same id; a flow with a new id is not added.
     */
    override fun save(f: Flow) { list.replaceAll { if (it.id == f.id) f else it } }
    fun get(id: String) = list.first { it.id == id }
}

class MemSink : RunSink {
    val records = mutableListOf<RunRecord>()
    val waits = linkedMapOf<String, RunState>()
    override fun record(run: RunRecord) { records += run }
    /**
     * Keyed by runId, so saving a run's state again replaces it while insertion order is kept.
     */
    override fun saveWaiting(state: RunState) { waits[state.runId] = state }
    override fun removeWaiting(runId: String) { waits.remove(runId) }
    override fun waiting() = waits.values.toList()
}

/** Provider "app": answers each action through [answer] and keeps every call. */
class TestProvider(var answer: (String, Map<String, String>) -> ActionResult = { _, _ -> ActionResult(true) }) : FlowProvider {
    override val id = "app"
    val calls = mutableListOf<Pair<String, Map<String, String>>>()
    // note is marked SAFE and declares an output named value with sample text, which dry test runs
    // use. send sets no sensitivity and has a required recipient field, and the sensitive-action
    // test treats it as needing confirmation.
    override fun describe() = ProviderDescription(
        "app",
        triggers = listOf(TriggerSpec("tick"), TriggerSpec("reply")),
        actions = listOf(
            ActionSpec("note", fields = listOf(FieldSpec("msg")), outputs = listOf(FieldSpec("value", sample = "sample")),
                sensitivity = Sensitivity.SAFE),
            ActionSpec("send", fields = listOf(FieldSpec("to", "To", required = true, kind = "recipient"))),
        ),
    )
    override suspend fun invoke(action: String, args: Map<String, String>): ActionResult {
        calls += action to args
        return answer(action, args)
    }
    fun msgs() = calls.map { it.second["msg"] }
}

class TestApprover(private val ok: Boolean) : Approver {
    var asked = 0
    override suspend fun approve(flowName: String, summary: String, timeoutMs: Long): Boolean { asked++; return ok }
}

/** An engine over the fakes, with a UTC zone and run ids r1, r2, ... */
class Rig(
    vararg flows: Flow,
    var cfg: SafetyConfig = SafetyConfig(),
    val ambient: Map<String, String> = emptyMap(),
    tokens: Map<String, String> = emptyMap(),
    approver: Approver = DenyAll,
) {
    val clock = TestClock()
    val repo = MemRepo(flows.toList())
    val sink = MemSink()
    val provider = TestProvider()
    val registry = SimpleRegistry(listOf(provider))
    val tripped = mutableListOf<String>()
    private var n = 0
    val engine = FlowEngine(
        repo, sink, registry, clock, { cfg }, { ambient }, { tokens[it] }, approver,
        object : FlowNotifier { override fun tripped(flow: Flow, reason: String) { tripped += reason } },
        { ZoneOffset.UTC }, { "r${++n}" },
    )

    fun fire(ev: TriggerEvent = TICK) = runBlocking { engine.dispatch(ev) }
    fun due() = runBlocking { engine.resumeDue() }
    fun advance(ms: Long) { clock.now += ms }
}

val TICK = TriggerEvent("app", "tick")

/**
 * Reads an ISO local date-time as a UTC instant in epoch milliseconds.
 */
fun utc(s: String): Long = LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli()

/** A LIVE, enabled flow on app.tick. */
fun liveFlow(vararg steps: Step, id: String = "f1") =
    Flow(id, "Flow $id", enabled = true, mode = RunMode.LIVE, triggers = listOf(Trigger("app", "tick")), steps = steps.toList())

fun note(msg: String, id: String = "n") = ActionStep(id, provider = "app", action = "note", args = mapOf("msg" to msg))

fun cmp(l: String, op: Op, r: String = "") = Condition.Cmp(l, op, r)
