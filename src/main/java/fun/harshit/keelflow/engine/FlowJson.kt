/*
 * Converts the flow model (flows, triggers, schedules, conditions, steps, events, run state, step
 * records and safety config) to and from kotlinx JSON trees, with an encoder and a decoder for
 * each kind. Decoding goes from text through `parse` or `import` into `flow`, which first runs
 * `migrate` to bring older documents up to version 1. It then descends through `steps`/`step` and
 * `condition`, sharing one `Counter` so that a single step budget covers the whole flow. Missing
 * or mistyped values fall back to defaults. Structural errors, such as unknown type tags, excess
 * nesting, too many steps or oversized text, raise `FlowFormatException`.
 */
package `fun`.harshit.keelflow.engine

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/** JSON ↔ model conversion. */
object FlowJson {

    /**
     * `prettyPrint` gives `toText` indented, multi-line output; the unknown-key and lenient
     * settings affect only decoding through this instance.
     */
    val pretty: Json = Json {
        prettyPrint = true
        ignoreUnknownKeys = true
        isLenient = true
    }

    /** Tolerant parser: unknown keys ignored, lenient syntax. */
    private val lenient: Json = Json {
        // Shared by `parse`, `parseObject`, `stepRecords` and `config`, so all of them accept the
        // same relaxed syntax.
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * With `withState` false, the enabled flag, run mode and live signature are left out. Parsing
     * such text back yields disabled, DRY and an empty signature.
     */
    fun toText(f: Flow, withState: Boolean = true): String =
        pretty.encodeToString(JsonObject.serializer(), flow(f, withState))

    /** Parse a flow file. Throws [FlowFormatException] so the caller can show
     *  a human message. */
    fun parse(text: String): Flow {
        // The length check runs on the untrimmed text before any parsing, so oversized input is
        // rejected without building a tree.
        if (text.length > MAX_CHARS) throw FlowFormatException("Too large")
        // Any parser exception is replaced by a `FlowFormatException` with a fixed message, so
        // callers only ever need to handle that one exception type.
        val root = runCatching { lenient.parseToJsonElement(text.trim()) }
            .getOrElse { throw FlowFormatException("Not valid JSON") }
        // A valid JSON array or primitive at the root is rejected here rather than being treated
        // as an empty flow.
        val obj = root as? JsonObject ?: throw FlowFormatException("Expected a JSON object")
        // `flow` migrates older versions before reading fields, so legacy documents pass through
        // this same path.
        return flow(obj)
    }

    /** Lenient single-object parse; null when the text is not a JSON object. */
    fun parseObject(text: String): JsonObject? =
        runCatching { lenient.parseToJsonElement(text) }.getOrNull() as? JsonObject

    /**
     * Produces compact text with no pretty printing, unlike `toText`.
     */
    fun toJson(e: JsonElement): String = e.toString()

    /** Accessors fall back to a default on missing or mistyped values. */
    private fun stringOr(o: JsonObject, k: String, d: String = ""): String =
        (o[k] as? JsonPrimitive)?.contentOrNull ?: d

    /**
     * A missing key, JSON null or unparsable text yields the default `d`.
     */
    private fun boolOr(o: JsonObject, k: String, d: Boolean) =
        (o[k] as? JsonPrimitive)?.booleanOrNull ?: d

    private fun longOr(o: JsonObject, k: String, d: Long = 0) =
        (o[k] as? JsonPrimitive)?.longOrNull ?: d

    /**
     * A non-integer such as 2.5 or "abc", or a number beyond Int range, falls back to the default
     * instead of failing.
     */
    private fun intOr(o: JsonObject, k: String, d: Int = 0) =
        (o[k] as? JsonPrimitive)?.intOrNull ?: d

    /**
     * Returns null for a missing key or any non-object value, so callers decide whether that is an
     * error.
     */
    private fun objectOr(o: JsonObject, k: String): JsonObject? = o[k] as? JsonObject

    /**
     * Returns an empty array so callers can map over the result without null checks.
     */
    private fun arrayOr(o: JsonObject, k: String): JsonArray =
        o[k] as? JsonArray ?: JsonArray(emptyList())

    /**
     * Non-integer entries are dropped and duplicates collapse, so [1, 3, 3, "x"] becomes {1, 3}.
     */
    private fun ints(a: JsonArray) =
        a.mapNotNull { (it as? JsonPrimitive)?.intOrNull }.toSet()

    /**
     * Counts every step in a flow, nested ones included, not just top-level steps.
     */
    const val MAX_STEPS = 200
    /**
     * Bounds both step nesting in `steps` and condition nesting in `condition`, each counted
     * separately.
     */
    const val MAX_DEPTH = 8
    const val MAX_CHARS = 400_000
    /**
     * `import` checks for this prefix to tell share text from raw JSON.
     */
    const val SHARE_PREFIX = "keelflow:v1:"
    /**
     * Written into every encoded flow; `migrate` rejects anything higher and upgrades anything
     * lower.
     */
    const val VERSION = 1

    /**
     * A mutable holder passed down the recursive step decoding, so nested bodies increment the
     * same count and generate unique default ids.
     */
    class Counter(var n: Int = 0)

    /**
     * Keeps only primitive, non-null values, as text: {"a": 5, "b": null, "c": {}} becomes
     * {a="5"}. A null object yields an empty map.
     */
    private fun stringMap(o: JsonObject?): Map<String, String> = o?.mapNotNull { (k, v) ->
        (v as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull?.let { k to it }
    }?.toMap() ?: emptyMap()

    /**
     * Writes every entry as a JSON string, so numbers read in as text come back out quoted.
     */
    private fun stringMap(m: Map<String, String>): JsonObject = buildJsonObject {
        m.forEach { (k, v) -> put(k, v) }
    }

    // ---- conditions ----
    fun condition(c: Condition): JsonObject = buildJsonObject {
        // Each variant is tagged by `t`, and that tag selects the branch on decode. And/Or/Not
        // recurse into this same function.
        when (c) {
            is Condition.Cmp -> {
                put("t", "cmp"); put("l", c.left)
                put("op", c.op.name); put("r", c.right)
            }
            is Condition.TimeWindow -> {
                put("t", "time"); put("from", c.from); put("to", c.to)
            }
            is Condition.Weekdays -> {
                put("t", "days")
                // Sorting makes the output stable for the same set of days, whatever the set's
                // iteration order.
                put("days", buildJsonArray { c.days.sorted().forEach { add(JsonPrimitive(it)) } })
            }
            is Condition.And -> {
                put("t", "and")
                put("items", buildJsonArray { c.items.forEach { add(condition(it)) } })
            }
            is Condition.Or -> {
                put("t", "or")
                put("items", buildJsonArray { c.items.forEach { add(condition(it)) } })
            }
            is Condition.Not -> {
                put("t", "not"); put("item", condition(c.item))
            }
        }
    }

    /**
     * `depth` rises by one for each And/Or/Not level, so nine nested `not`s reach depth 9 and
     * throw. A guard or step condition always starts again at 0.
     */
    fun condition(o: JsonObject, depth: Int = 0): Condition {
        if (depth > MAX_DEPTH) throw FlowFormatException("Conditions nested too deeply")
        return when (stringOr(o, "t")) {
            "cmp" -> {
                val left = stringOr(o, "l")
                // The operator must match an `Op` constant name exactly. Anything else, including
                // an empty string, throws with the offending text in the message.
                val op = runCatching { Op.valueOf(stringOr(o, "op")) }
                    .getOrElse { throw FlowFormatException("Unknown operator ${stringOr(o, "op")}") }
                Condition.Cmp(left, op, stringOr(o, "r"))
            }
            "time" -> Condition.TimeWindow(stringOr(o, "from"), stringOr(o, "to"))
            "days" -> Condition.Weekdays(ints(arrayOr(o, "days")))
            "and" -> Condition.And(arrayOr(o, "items").mapNotNull { (it as? JsonObject)?.let { c -> condition(c, depth + 1) } })
            "or" -> Condition.Or(arrayOr(o, "items").mapNotNull { (it as? JsonObject)?.let { c -> condition(c, depth + 1) } })
            "not" -> Condition.Not(
                condition(objectOr(o, "item") ?: throw FlowFormatException("not without item"), depth + 1)
            )
            else -> throw FlowFormatException("Unknown condition type '${stringOr(o, "t")}'")
        }
    }

    // ---- steps ----
    fun step(s: Step): JsonObject = buildJsonObject {
        // The id is always written. Label, guard and the action tuning fields below are written
        // only when they differ from the decoder's defaults.
        put("id", s.id)
        if (s.label.isNotEmpty()) put("label", s.label)
        s.guard?.let { put("guard", condition(it)) }
        when (s) {
            is ActionStep -> {
                put("t", "action")
                put("provider", s.provider); put("action", s.action); put("args", stringMap(s.args))
                if (s.resultVar.isNotEmpty()) put("result", s.resultVar)
                // STOP, 0 retries, 1000 ms backoff and 30000 ms timeout match the fallbacks in the
                // decoder, so leaving them out still round-trips to the same values.
                if (s.onError != OnError.STOP) put("onError", s.onError.name)
                if (s.retries != 0) put("retries", s.retries)
                if (s.backoffMs != 1000L) put("backoffMs", s.backoffMs)
                if (s.timeoutMs != 30_000L) put("timeoutMs", s.timeoutMs)
            }
            is IfStep -> {
                put("t", "if"); put("cond", condition(s.cond))
                put("then", steps(s.then)); put("else", steps(s.otherwise))
            }
            is DelayStep -> { put("t", "delay"); put("ms", s.ms) }
            is WaitStep -> {
                put("t", "wait"); put("provider", s.provider); put("name", s.name)
                // The wait timeout is always written, because its decode default (60000) differs
                // from the action step's.
                put("timeoutMs", s.timeoutMs)
                s.filter?.let { put("filter", condition(it)) }
            }
            is RepeatStep -> { put("t", "repeat"); put("count", s.count); put("body", steps(s.body)) }
            is WhileStep -> {
                put("t", "while"); put("cond", condition(s.cond))
                put("max", s.maxIterations); put("body", steps(s.body))
            }
            is SetVarStep -> { put("t", "set"); put("name", s.name); put("value", s.value) }
            is StopStep -> {
                put("t", "stop"); put("message", s.message); put("fail", s.fail)
            }
        }
    }

    /**
     * Decoding of one step. Retries are clamped to 0..5, so 9 becomes 5 and -2 becomes 0. A while
     * loop's `max` is clamped to 1..`Executor.MAX_LOOP`. An unknown `onError` reads as STOP.
     */
    private fun step(o: JsonObject, depth: Int, c: Counter): Step {
        // The increment happens before the check, so the 201st step throws. Steps in both branches
        // of an if count toward the total.
        if (++c.n > MAX_STEPS) throw FlowFormatException("More than $MAX_STEPS steps")
        // Ids are generated from the shared counter in visit order. If the third step decoded has
        // no id, it becomes "s3", even when it sits inside a nested body.
        val id = stringOr(o, "id").ifEmpty { "s${c.n}" }
        val label = stringOr(o, "label")
        // The guard's condition depth starts at 0, independent of how deep this step is nested.
        val guard = objectOr(o, "guard")?.let { condition(it) }
        return when (stringOr(o, "t")) {
            "action" -> ActionStep(
                id, label, guard,
                provider = stringOr(o, "provider"),
                action = stringOr(o, "action"),
                args = stringMap(objectOr(o, "args")),
                resultVar = stringOr(o, "result"),
                onError = runCatching { OnError.valueOf(stringOr(o, "onError", "STOP")) }
                    .getOrDefault(OnError.STOP),
                retries = intOr(o, "retries").coerceIn(0, 5),
                backoffMs = longOr(o, "backoffMs", 1000),
                timeoutMs = longOr(o, "timeoutMs", 30_000),
            )
            "if" -> IfStep(
                id, label, guard,
                cond = condition(objectOr(o, "cond") ?: throw FlowFormatException("if without cond")),
                then = steps(arrayOr(o, "then"), depth + 1, c),
                otherwise = steps(arrayOr(o, "else"), depth + 1, c),
            )
            "delay" -> DelayStep(id, label, guard, ms = stringOr(o, "ms", "0"))
            "wait" -> WaitStep(
                id, label, guard,
                provider = stringOr(o, "provider"),
                name = stringOr(o, "name"),
                timeoutMs = longOr(o, "timeoutMs", 60_000),
                filter = objectOr(o, "filter")?.let { condition(it) },
            )
            "repeat" -> RepeatStep(id, label, guard,
                count = stringOr(o, "count", "1"),
                body = steps(arrayOr(o, "body"), depth + 1, c))
            "while" -> WhileStep(
                id, label, guard,
                cond = condition(objectOr(o, "cond") ?: throw FlowFormatException("while without cond")),
                maxIterations = intOr(o, "max", 10).coerceIn(1, Executor.MAX_LOOP),
                body = steps(arrayOr(o, "body"), depth + 1, c),
            )
            "set" -> SetVarStep(id, label, guard,
                name = stringOr(o, "name"), value = stringOr(o, "value"))
            "stop" -> StopStep(id, label, guard,
                message = stringOr(o, "message"), fail = boolOr(o, "fail", false))
            else -> throw FlowFormatException("Unknown step type '${stringOr(o, "t")}'")
        }
    }

    /**
     * The top level starts at depth 0 and each if/repeat/while body adds one. A body at depth 9
     * throws before any of its steps are counted.
     */
    private fun steps(a: JsonArray, depth: Int, c: Counter): List<Step> {
        if (depth > MAX_DEPTH) throw FlowFormatException("Steps nested too deeply")
        // Non-object entries are dropped without error and without using up the step budget.
        return a.mapNotNull { (it as? JsonObject)?.let { o -> step(o, depth, c) } }
    }

    // ---- trigger ----
    fun trigger(t: Trigger): JsonObject = buildJsonObject {
        // Params are written only when non-empty. Filter and schedule are written only when
        // present; the decoder reads absent ones as an empty map or null.
        put("provider", t.provider); put("name", t.name)
        if (t.params.isNotEmpty()) put("params", stringMap(t.params))
        t.filter?.let { put("filter", condition(it)) }
        t.schedule?.let { put("schedule", schedule(it)) }
    }

    /**
     * Provider and name default to empty strings. An unknown schedule tag or a bad filter
     * condition still throws.
     */
    fun trigger(o: JsonObject) = Trigger(
        provider = stringOr(o, "provider"), name = stringOr(o, "name"),
        params = stringMap(objectOr(o, "params")),
        filter = objectOr(o, "filter")?.let { condition(it) },
        schedule = objectOr(o, "schedule")?.let { schedule(it) },
    )

    // ---- schedule ----
    fun schedule(s: Schedule): JsonObject = buildJsonObject {
        // Tags here must match the `when` keys in the schedule decoder.
        when (s) {
            is Schedule.Once -> { put("t", "once"); put("at", s.atMs) }
            is Schedule.Daily -> { put("t", "daily"); put("time", s.time) }
            is Schedule.Weekly -> {
                put("t", "weekly"); put("time", s.time)
                put("days", buildJsonArray { s.days.sorted().forEach { add(JsonPrimitive(it)) } })
            }
            is Schedule.Monthly -> {
                put("t", "monthly"); put("time", s.time); put("day", s.day)
            }
            is Schedule.Every -> {
                put("t", "every"); put("ms", s.intervalMs); put("anchor", s.anchorMs)
            }
            is Schedule.Cron -> { put("t", "cron"); put("expr", s.expr) }
        }
    }

    /**
     * Defaults apply when a field is missing: time "09:00", monthly day 1, interval 3,600,000 ms
     * (one hour), once-time and anchor 0. An unknown tag throws.
     */
    fun schedule(o: JsonObject): Schedule = when (stringOr(o, "t")) {
        "once" -> Schedule.Once(longOr(o, "at"))
        "daily" -> Schedule.Daily(stringOr(o, "time", "09:00"))
        "weekly" -> Schedule.Weekly(ints(arrayOr(o, "days")), stringOr(o, "time", "09:00"))
        "monthly" -> Schedule.Monthly(intOr(o, "day", 1), stringOr(o, "time", "09:00"))
        "every" -> Schedule.Every(longOr(o, "ms", 3_600_000), longOr(o, "anchor"))
        "cron" -> Schedule.Cron(stringOr(o, "expr"))
        else -> throw FlowFormatException("Unknown schedule type '${stringOr(o, "t")}'")
    }

    // ---- flow (top level) ----
    fun flow(f: Flow, withState: Boolean = true): JsonObject = buildJsonObject {
        // The version is stamped on every encoded flow, so re-parsing skips migration.
        put("v", VERSION)
        put("id", f.id); put("name", f.name)
        // The run state fields are written only on request. On decode they default to disabled,
        // DRY and an empty signature.
        if (withState) {
            put("enabled", f.enabled)
            put("mode", f.mode.name)
            put("liveSig", f.liveConfirmedSig)
        }
        put("revision", f.revision)
        put("triggers", buildJsonArray { f.triggers.forEach { add(trigger(it)) } })
        f.guard?.let { put("guard", condition(it)) }
        put("steps", steps(f.steps))
        // Vars and notes are omitted when empty; decoding restores an empty map or string.
        if (f.vars.isNotEmpty()) put("vars", stringMap(f.vars))
        put("cooldownMs", f.cooldownMs)
        put("dedupeKey", f.dedupeKey); put("dedupeWindowMs", f.dedupeWindowMs)
        put("maxRunsPerHour", f.maxRunsPerHour)
        put("approvePerRun", f.approvePerRun)
        put("heavy", f.heavy)
        if (f.notes.isNotEmpty()) put("notes", f.notes)
        put("createdAt", f.createdAt); put("updatedAt", f.updatedAt)
    }

    /**
     * The encode counterpart of the private `steps` decoder. It applies no depth or count limits.
     */
    private fun steps(l: List<Step>): JsonArray = buildJsonArray { l.forEach { add(step(it)) } }

    /** Upgrade a parsed flow object to the current schema version. Returns a
     *  v1 object. Never touches live-enable state. */
    fun migrate(o: JsonObject): JsonObject {
        // A missing or non-integer `v` reads as 0, which sends the document down the legacy path
        // below.
        val v = intOr(o, "v")
        // A document from a newer schema is refused rather than read with guessed defaults.
        if (v > VERSION)
            throw FlowFormatException("Flow format v$v is newer than this app understands (v$VERSION). Update Keel Flow.")
        // Current documents are returned unchanged, without copying.
        if (v >= 1) return o
        // v0: single trigger / single actions array
        val m = o.toMutableMap()
        (m.remove("trigger") as? JsonObject)?.let { m["triggers"] = JsonArray(listOf(it)) }
        (m.remove("actions") as? JsonArray)?.let { arr ->
            m["steps"] = JsonArray(arr.map { el ->
                val so = el as? JsonObject ?: return@map el
                // Only top-level actions are upgraded. An entry without `t` takes it from its
                // `type` key, or "action" if that is absent. Example: {"provider":"x"} becomes
                // {"provider":"x","t":"action"}. Non-object entries are kept as they are.
                if ("t" in so) so else JsonObject(so.toMutableMap().also {
                    it["t"] = JsonPrimitive(stringOr(so, "type", "action"))
                })
            })
        }
        // Stamping the current version means a migrated document passes straight through on a
        // second call.
        m["v"] = JsonPrimitive(VERSION)
        return JsonObject(m)
    }

    /**
     * A fresh `Counter` per flow means the step limit and generated ids are per document.
     * Defaults: name "Untitled", disabled, DRY on a missing or unknown mode, revision 1, 30 runs
     * per hour.
     */
    fun flow(o: JsonObject) = migrate(o).let { doc ->
        Flow(
        id = stringOr(doc, "id"),
        name = stringOr(doc, "name", "Untitled"),
        enabled = boolOr(doc, "enabled", false),
        mode = runCatching { RunMode.valueOf(stringOr(doc, "mode", "DRY")) }
            .getOrDefault(RunMode.DRY),
        triggers = arrayOr(doc, "triggers").mapNotNull { (it as? JsonObject)?.let { t -> trigger(t) } },
        guard = objectOr(doc, "guard")?.let { condition(it) },
        steps = steps(arrayOr(doc, "steps"), 0, Counter()),
        vars = stringMap(objectOr(doc, "vars")),
        revision = intOr(doc, "revision", 1),
        cooldownMs = longOr(doc, "cooldownMs"),
        dedupeKey = stringOr(doc, "dedupeKey"),
        dedupeWindowMs = longOr(doc, "dedupeWindowMs"),
        maxRunsPerHour = intOr(doc, "maxRunsPerHour", 30),
        approvePerRun = boolOr(doc, "approvePerRun", false),
        liveConfirmedSig = stringOr(doc, "liveSig"),
        heavy = boolOr(doc, "heavy", false),
        notes = stringOr(doc, "notes"),
        createdAt = longOr(doc, "createdAt"),
        updatedAt = longOr(doc, "updatedAt"),
    )
    }

    // ---- event ----
    fun event(e: TriggerEvent): JsonObject = buildJsonObject {
        // Target and dedupe are written only when non-null, and the decoder reads them back as
        // null when absent. The order of `chain` is preserved.
        put("provider", e.provider); put("name", e.name)
        put("fields", stringMap(e.fields)); put("at", e.atMs)
        put("origin", e.origin.name)
        e.targetFlowId?.let { put("target", it) }
        put("chain", buildJsonArray { e.chain.forEach { add(JsonPrimitive(it)) } })
        e.dedupeKey?.let { put("dedupe", it) }
        put("sim", e.simulated)
    }

    /**
     * An unknown or missing origin falls back to LOCAL. Chain entries that are not primitives are
     * dropped.
     */
    fun event(o: JsonObject) = TriggerEvent(
        provider = stringOr(o, "provider"), name = stringOr(o, "name"),
        fields = stringMap(objectOr(o, "fields")), atMs = longOr(o, "at"),
        origin = runCatching { Origin.valueOf(stringOr(o, "origin", "LOCAL")) }
            .getOrDefault(Origin.LOCAL),
        targetFlowId = (o["target"] as? JsonPrimitive)?.contentOrNull,
        chain = arrayOr(o, "chain").mapNotNull { (it as? JsonPrimitive)?.contentOrNull },
        dedupeKey = (o["dedupe"] as? JsonPrimitive)?.contentOrNull,
        simulated = boolOr(o, "sim", false),
    )

    // ---- run state ----
    fun runState(s: RunState): JsonObject = buildJsonObject {
        // Uses short keys (`rev`, `pc`, `ops`, `wp`, `wn`, `wf`). The decoder below must use the
        // same keys.
        put("runId", s.runId); put("flowId", s.flowId); put("flowName", s.flowName)
        put("rev", s.flowRevision)
        put("pc", s.pc); put("vars", stringMap(s.vars))
        put("counters", buildJsonObject { s.counters.forEach { (k, v) -> put(k, v) } })
        put("ops", s.opsDone); put("event", event(s.event))
        put("mode", s.mode.name); put("started", s.startedAt)
        s.waitProvider?.let { put("wp", it) }; s.waitName?.let { put("wn", it) }
        s.waitFilter?.let { put("wf", condition(it)) }
        put("resumeAt", s.resumeAtMs)
        put("steps", recordsJson(s.steps))
    }

    /**
     * A missing `event` is decoded from an empty object, giving an event with empty provider and
     * fields instead of an error. Counter values that are not integers are dropped.
     */
    fun runState(o: JsonObject) = RunState(
        runId = stringOr(o, "runId"), flowId = stringOr(o, "flowId"),
        flowName = stringOr(o, "flowName"),
        flowRevision = intOr(o, "rev"),
        pc = intOr(o, "pc"),
        vars = stringMap(objectOr(o, "vars")),
        counters = objectOr(o, "counters")
            ?.mapNotNull { (k, v) -> (v as? JsonPrimitive)?.intOrNull?.let { k to it } }
            ?.toMap() ?: emptyMap(),
        opsDone = intOr(o, "ops"),
        event = event(objectOr(o, "event") ?: JsonObject(emptyMap())),
        mode = runCatching { RunMode.valueOf(stringOr(o, "mode")) }.getOrDefault(RunMode.DRY),
        startedAt = longOr(o, "started"),
        waitProvider = (o["wp"] as? JsonPrimitive)?.contentOrNull,
        waitName = (o["wn"] as? JsonPrimitive)?.contentOrNull,
        waitFilter = objectOr(o, "wf")?.let { condition(it) },
        resumeAtMs = longOr(o, "resumeAt"),
        steps = arrayOr(o, "steps").mapNotNull { (it as? JsonObject)?.let { r -> stepRecord(r) } },
    )

    /**
     * Pairs with `stepRecords`, which reads this array form back from text.
     */
    fun recordsJson(l: List<StepRecord>): JsonArray = buildJsonArray { l.forEach { add(stepRecord(it)) } }

    /** Parses a JSON array of step records; empty on any failure. */
    fun stepRecords(text: String): List<StepRecord> = runCatching {
        (lenient.parseToJsonElement(text) as JsonArray)
            .mapNotNull { (it as? JsonObject)?.let { r -> stepRecord(r) } }
    }.getOrDefault(emptyList())

    /**
     * Every field is written, so the decoder's defaults apply only to hand-written or damaged
     * records.
     */
    fun stepRecord(r: StepRecord): JsonObject = buildJsonObject {
        put("id", r.stepId); put("label", r.label)
        put("status", r.status.name); put("detail", r.detail)
        put("ms", r.durationMs); put("attempts", r.attempts)
    }

    /**
     * An unknown or missing status reads as OK, and missing numbers read as 0.
     */
    fun stepRecord(o: JsonObject) = StepRecord(
        stepId = stringOr(o, "id"), label = stringOr(o, "label"),
        status = runCatching { StepStatus.valueOf(stringOr(o, "status")) }.getOrDefault(StepStatus.OK),
        detail = stringOr(o, "detail"), durationMs = longOr(o, "ms"),
        attempts = intOr(o, "attempts"),
    )

    // ---- config ----
    fun config(c: SafetyConfig): JsonObject = buildJsonObject {
        // Every field is written, whatever its value, so a saved config fully pins its current
        // settings.
        put("killSwitch", c.killSwitch)
        put("globalRunsPerHour", c.globalRunsPerHour)
        put("globalActionsPerHour", c.globalActionsPerHour)
        put("providerActionsPerHour", buildJsonObject {
            c.providerActionsPerHour.forEach { (k, v) -> put(k, v) }
        })
        put("defaultProviderActionsPerHour", c.defaultProviderActionsPerHour)
        put("httpHosts", buildJsonArray { c.httpHosts.forEach { add(JsonPrimitive(it)) } })
        put("recipients", buildJsonArray { c.recipients.forEach { add(JsonPrimitive(it)) } })
        put("packages", buildJsonArray { c.packages.forEach { add(JsonPrimitive(it)) } })
        put("maxRecipients", c.maxRecipients)
        put("quietHoursEnabled", c.quietHoursEnabled)
        put("quietFrom", c.quietFrom); put("quietTo", c.quietTo)
        put("batteryGuardPercent", c.batteryGuardPercent)
        put("maxChainDepth", c.maxChainDepth)
        put("maxOpsPerRun", c.maxOpsPerRun)
        put("maxRunMs", c.maxRunMs)
        put("circuitBreakerFailures", c.circuitBreakerFailures)
        put("runawayRunsPerMinute", c.runawayRunsPerMinute)
        put("approvalTimeoutMs", c.approvalTimeoutMs)
        put("logRetentionDays", c.logRetentionDays)
        put("inlineDelayMaxMs", c.inlineDelayMaxMs)
    }

    /**
     * Null text, invalid JSON and a non-object root all return the `SafetyConfig()` defaults
     * unchanged.
     */
    fun config(text: String?): SafetyConfig {
        val d = SafetyConfig()
        // Null text is replaced by an empty string, which fails to parse and so reaches the
        // default branch.
        val o = runCatching { lenient.parseToJsonElement(text ?: "") }.getOrNull() as? JsonObject
            ?: return d
        // A missing or invalid value falls back to the default instead of
        // failing the whole object.
        return SafetyConfig(
            killSwitch = boolOr(o, "killSwitch", false),
            globalRunsPerHour = intOr(o, "globalRunsPerHour", d.globalRunsPerHour),
            globalActionsPerHour = intOr(o, "globalActionsPerHour", d.globalActionsPerHour),
            providerActionsPerHour = objectOr(o, "providerActionsPerHour")
                ?.mapNotNull { (k, v) -> (v as? JsonPrimitive)?.intOrNull?.let { k to it } }
                ?.toMap() ?: emptyMap(),
            defaultProviderActionsPerHour = intOr(o, "defaultProviderActionsPerHour",
                d.defaultProviderActionsPerHour),
            httpHosts = configStrings(o, "httpHosts", d.httpHosts),
            recipients = configStrings(o, "recipients", d.recipients),
            packages = configStrings(o, "packages", d.packages),
            maxRecipients = intOr(o, "maxRecipients", d.maxRecipients),
            quietHoursEnabled = boolOr(o, "quietHoursEnabled", false),
            quietFrom = stringOr(o, "quietFrom", d.quietFrom),
            quietTo = stringOr(o, "quietTo", d.quietTo),
            batteryGuardPercent = intOr(o, "batteryGuardPercent", d.batteryGuardPercent),
            maxChainDepth = intOr(o, "maxChainDepth", d.maxChainDepth),
            maxOpsPerRun = intOr(o, "maxOpsPerRun", d.maxOpsPerRun),
            maxRunMs = longOr(o, "maxRunMs", d.maxRunMs),
            circuitBreakerFailures = intOr(o, "circuitBreakerFailures", d.circuitBreakerFailures),
            runawayRunsPerMinute = intOr(o, "runawayRunsPerMinute", d.runawayRunsPerMinute),
            approvalTimeoutMs = longOr(o, "approvalTimeoutMs", d.approvalTimeoutMs),
            logRetentionDays = intOr(o, "logRetentionDays", d.logRetentionDays),
            inlineDelayMaxMs = longOr(o, "inlineDelayMaxMs", d.inlineDelayMaxMs),
        )
    }

    /**
     * Any non-array value is treated the same as an absent key. Inside the array, numbers are kept
     * as text, while nulls and nested values are dropped.
     */
    private fun configStrings(o: JsonObject, k: String, default: List<String>): List<String> {
        val a = o[k] as? JsonArray ?: return default // key absent → default; explicit [] stays empty
        return a.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
    }

    // ---- import ----
    /** Import a payload: accepts either a `keelflow:v1:` share text or raw
     *  flow JSON. Always lands DRY + disabled. */
    fun import(text: String, newId: String?, now: Long): Flow {
        // Trimming comes before the prefix test, so leading whitespace or newlines in pasted text
        // do not hide a share prefix.
        val t = text.trim()
        // Share text is handed to `ShareText.decode` whole, prefix included. Anything else is
        // parsed as plain flow JSON.
        val raw = if (t.startsWith(SHARE_PREFIX)) ShareText.decode(t) else t
        // Size, syntax, version and structure errors all surface here as `FlowFormatException`.
        // The overrides below run only on success, so a null `newId` keeps the parsed id.
        val flow = parse(raw)
        return flow.copy(
            id = newId ?: flow.id,
            enabled = false, mode = RunMode.DRY, liveConfirmedSig = "",
            createdAt = now, updatedAt = now,
        )
    }
}
