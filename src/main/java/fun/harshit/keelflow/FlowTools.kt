/*
 * Exposes Keel Flow's controls as a fixed list of text tools that a model can call. The tools
 * cover status, flows, runs, safety settings, templates and server watches. Each tool pairs a
 * name, a description, an access level (READ, WRITE or SENSITIVE) and parameters with a handler
 * that takes a JSON argument object and returns one reply string. Handlers that need a flow
 * resolve it through flowOf and findFlow, which accept an id, an exact name or a unique partial
 * name. All handlers read and change shared state through Rt (config, db, flows, secrets, engine).
 * Server calls and test runs go through runBlocking, so a handler holds its calling thread until
 * the call finishes.
 */
package `fun`.harshit.keelflow

import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.Origin
import `fun`.harshit.keelflow.engine.RunMode
import `fun`.harshit.keelflow.engine.RunRecord
import `fun`.harshit.keelflow.engine.ServerWatches
import `fun`.harshit.keelflow.engine.TriggerEvent
import `fun`.harshit.keelflow.engine.WatchSpec
import `fun`.harshit.keelflow.providers.ServerApi
import `fun`.harshit.keelflow.runtime.EventReceiver
import `fun`.harshit.keelflow.runtime.Rt
import `fun`.harshit.keelflow.ui.PRESETS
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no state of its own; everything it reports or changes lives in Rt, ServerApi or PRESETS.
 */
object FlowTools {

    /**
     * Shared by every flow-based tool; its key "flow" is the one flowOf reads.
     */
    private val flowP = ToolParam("flow", "string", "Flow id or name", required = true)
    /**
     * Shared by the watch tools; watchOf reads the key "data_point" and gives up without it.
     */
    private val watchP = ToolParam("data_point", "string", "Server data point id", required = true)

    /**
     * Each handler ignores its first argument and reads the second as the JSON arguments. An early
     * exit returns a message through return@Tool instead of throwing.
     */
    val ALL: List<Tool> = listOf(
        // Status
        Tool("flow_summary", "Short spoken status of Keel Flow.", READ) { _, _ ->
            val db = Rt.db
            val last = db.runs(limit = 1).firstOrNull()
            // The status text and the last-run suffix are joined first, then handed to ToolKit.cap
            // with a limit of 600.
            ToolKit.cap(status() + (last?.let { " Last run: ${it.flowName} ${it.status.name.lowercase()}." } ?: " No runs yet."), 600)
        },
        Tool("flow_status", "Kill switch, flow counts and waiting runs.", READ) { _, _ -> status() },

        // Flows
        Tool("flow_list", "List flows with state, mode and triggers.", READ) { _, _ ->
            ToolKit.capList(Rt.flows(), 40) { line(it) }.ifBlank { "No flows." }
        },
        Tool("flow_get", "Details of one flow: triggers, steps count, limits and last run.", READ,
            listOf(flowP)) { _, a ->
            val f = flowOf(a).let { it.first ?: return@Tool it.second!! }
            // A null result means the flow has no run record, which prints "Never run." below.
            val last = Rt.db.lastRun(f.id)
            // Cooldown uses integer division, so 1500 ms shows as 1s.
            line(f) + "\nSteps: ${f.steps.size}, cooldown ${f.cooldownMs / 1000}s, max ${f.maxRunsPerHour}/hour, ask before sensitive steps: ${f.approvePerRun}" +
                (if (f.notes.isNotBlank()) "\nNotes: ${f.notes.take(200)}" else "") +
                (last?.let { "\nLast run: ${runLine(it)}" } ?: "\nNever run.")
        },
        Tool("flow_enable", "Switch a flow on. It stays in its current dry-run or real mode.", SENSITIVE,
            listOf(flowP)) { _, a ->
            val f = flowOf(a).let { it.first ?: return@Tool it.second!! }
            // Only the enabled flag changes; the copy keeps the flow's mode, so a dry-run flow
            // stays dry-run.
            Rt.save(f.copy(enabled = true))
            "${f.name} is on (${if (f.mode == RunMode.LIVE) "real" else "dry-run"})."
        },
        Tool("flow_disable", "Switch a flow off.", WRITE, listOf(flowP)) { _, a ->
            val f = flowOf(a).let { it.first ?: return@Tool it.second!! }
            Rt.save(f.copy(enabled = false))
            "${f.name} is off."
        },
        Tool("flow_fire", "Fire a flow that has an external trigger. It passes every safety gate.", WRITE,
            listOf(flowP, ToolParam("vars", "object", "Optional variables for the run"))) { _, a ->
            val f = flowOf(a).let { it.first ?: return@Tool it.second!! }
            // The checks run in order: off, then no external trigger, then no token. The first one
            // that fails decides the reply.
            if (!f.enabled) return@Tool "That flow is switched off."
            if (f.triggers.none { it.provider == "external" }) return@Tool "Only flows with an external trigger can be fired from outside."
            val token = Rt.secrets.flowToken(f.id)
                ?: return@Tool "That flow has no token yet; open it in Keel Flow once."
            // JSON primitives become their raw content, so {"n":5} gives "5" and strings lose
            // their quotes. Objects and arrays become their JSON text, and a JSON null gives the
            // text "null".
            val vars = (a["vars"] as? JsonObject)?.entries?.associate { it.key to ((it.value as? JsonPrimitive)?.contentOrNull ?: it.value.toString()) } ?: emptyMap()
            // "token" is added last, so it replaces any "token" the caller put in vars. The event
            // is marked REMOTE before it is dispatched.
            Rt.dispatch(EventReceiver.fireEvent(f.id, vars + ("token" to token)).copy(origin = Origin.REMOTE))
            "Fired. It runs ${if (f.mode == RunMode.LIVE) "for real" else "as a dry-run"} and passes all safety checks; see flow_log."
        },
        Tool("flow_dry_run", "Test a flow without doing anything real and report each step.", READ,
            listOf(flowP, ToolParam("vars", "object", "Sample event fields"))) { _, a ->
            val f = flowOf(a).let { it.first ?: return@Tool it.second!! }
            // Only the first trigger shapes the test event; a flow with no triggers gets provider
            // "flow" and name "manual".
            val trig = f.triggers.firstOrNull()
            val vars = (a["vars"] as? JsonObject)?.entries?.associate { it.key to ((it.value as? JsonPrimitive)?.contentOrNull ?: it.value.toString()) } ?: emptyMap()
            val run = runBlocking {
                // The event timestamp is 0, and the run mode is forced to DRY whatever mode the
                // flow is saved in.
                Rt.engine.testRun(f, TriggerEvent(trig?.provider ?: "flow", trig?.name ?: "manual", vars, 0L), RunMode.DRY)
            }
            // Each step shows its status, its label (or stepId when the label is blank) and at
            // most 80 characters of detail, with the list capped at 25 steps.
            runLine(run) + "\n" + ToolKit.capList(run.steps, 25) { "${it.status} ${it.label.ifBlank { it.stepId }} ${it.detail.take(80)}" }
        },

        // Runs
        Tool("flow_log", "Recent runs, optionally for one flow.", READ,
            listOf(ToolParam("limit", "integer", "How many, 1 to 30"), ToolParam("flow", "string", "Flow id to filter"))) { _, a ->
            val limit = (ToolKit.int(a, "limit") ?: 10).coerceIn(1, 30)
            // A name is turned into that flow's id. Text that matches no flow is passed on
            // unchanged as an id, so an unknown name gives "Log is empty." rather than an error.
            val flow = ToolKit.str(a, "flow")?.let { findFlow(it)?.id ?: it }
            val rows = Rt.db.runs(flowId = flow, limit = limit).joinToString("\n") { runLine(it) }
            rows.ifBlank { "Log is empty." }
        },
        Tool("flow_run_detail", "Step by step result of the latest run of a flow.", READ, listOf(flowP)) { _, a ->
            val f = flowOf(a).let { it.first ?: return@Tool it.second!! }
            // Unlike flow_get, this tool stops when there is no run at all, since it has no steps
            // to list.
            val run = Rt.db.lastRun(f.id) ?: return@Tool "That flow has not run yet."
            runLine(run) + "\n" + ToolKit.capList(run.steps, 30) { "${it.status} ${it.label.ifBlank { it.stepId }} ${it.detail.take(100)}" }
        },
        Tool("flow_waiting", "Runs paused on a delay or wait step.", READ) { _, _ ->
            ToolKit.capList(Rt.db.waiting(), 20) { "${it.flowName} resumes ${fmt().format(Date(it.resumeAtMs))}" }
                .ifBlank { "Nothing is waiting." }
        },

        // Safety
        Tool("flow_kill_switch", "Turn the kill switch on (nothing runs) or off.", SENSITIVE,
            listOf(ToolParam("on", "boolean", "true stops everything", required = true))) { _, a ->
            val on = ToolKit.bool(a, "on") ?: return@Tool "on must be true or false."
            // status() runs after the change, so the reply already shows the new kill switch
            // state.
            Rt.setKillSwitch(on)
            status()
        },
        Tool("flow_safety", "Safety limits: rate limits, quiet hours, allowed hosts.", READ) { _, _ ->
            safetyText()
        },

        // Build
        Tool("flow_templates", "List ready-made flow templates.", READ) { _, _ ->
            PRESETS.joinToString("\n") { "${it.title}: ${it.blurb.take(100)}" }
        },
        Tool("flow_create_from_template", "Create a flow from a template. It starts off and in dry-run.", WRITE,
            listOf(ToolParam("template", "string", "Template title from flow_templates", required = true))) { _, a ->
            val title = ToolKit.str(a, "template")!!
            // An exact title match, ignoring case, comes first. Otherwise a substring must match
            // exactly one title; text found in two titles gives null and the "No such template"
            // reply.
            val preset = PRESETS.firstOrNull { it.title.equals(title, true) } ?: PRESETS.filter { it.title.contains(title, true) }.singleOrNull()
                ?: return@Tool "No such template \"$title\"."
            // The new flow is always off and in DRY mode, whatever the preset builds.
            val flow = preset.build().copy(enabled = false, mode = RunMode.DRY)
            Rt.save(flow)
            "Created \"${flow.name}\" (id ${flow.id}), off and in dry-run. Open Keel Flow to review it."
        },

        Tool("flow_delete", "Delete a flow and its run token.", SENSITIVE, listOf(flowP)) { _, a ->
            val f = flowOf(a).let { it.first ?: return@Tool it.second!! }
            // The run token is cleared after the db row goes, and listeners are told last, once
            // both are gone.
            Rt.db.deleteFlow(f.id)
            Rt.secrets.clearFlow(f.id)
            Rt.onFlowsChanged()
            "Deleted ${f.name}."
        },

        // Server watches
        Tool("flow_triggers", "Server trigger catalog known to this phone.", READ,
            listOf(ToolParam("query", "string", "Filter text"))) { _, a ->
            val q = ToolKit.str(a, "query")
            // With no query every cached trigger is listed; a query matches name or label,
            // ignoring case.
            ToolKit.capList(ServerApi.cachedCatalog()
                .filter { q == null || it.name.contains(q, true) || it.label.contains(q, true) }, 40) { "${it.name}: ${it.label}" }
                .ifBlank { "No triggers cached; open Keel Flow once with a connection." }
        },
        Tool("flow_watches", "Server watches (price, score and other alerts) and their state.", READ) { _, _ ->
            runBlocking { ToolKit.capList(ServerApi.watches(), 30) { watchLine(it) } }
                .ifBlank { "No watches." }
        },
        Tool("flow_watch_create", "Create a server watch. It is created switched off; use flow_watch_enable to go live.", WRITE,
            listOf(watchP,
                ToolParam("condition", "string", "changed, equals, cross_above, cross_below, rate, new_item, every, absent_for", required = true),
                ToolParam("field", "string", "Field to watch"),
                ToolParam("value", "string", "Threshold or target value"),
                ToolParam("name", "string", "Label"),
                ToolParam("everySec", "integer", "For condition every"),
                ToolParam("forSec", "integer", "For condition absent_for"))) { _, a ->
            val spec = watchOf(a) ?: return@Tool "data_point and condition are required."
            // validate returns an error message, or null when the spec is acceptable.
            ServerWatches.validate(spec)?.let { return@Tool it }
            // Whatever saveWatch returns, when not null, becomes the reply; a null result gives
            // the success text.
            runBlocking { ServerApi.saveWatch(spec) }
                ?: "Watch created, switched off. Enable it with flow_watch_enable."
        },
        Tool("flow_watch_test", "Check whether a watch would fire right now.", READ,
            listOf(watchP, ToolParam("condition", "string", "Condition type", required = true),
                ToolParam("field", "string", "Field"), ToolParam("value", "string", "Value"))) { _, a ->
            val spec = watchOf(a) ?: return@Tool "data_point and condition are required."
            ServerWatches.validate(spec)?.let { return@Tool it }
            // A null answer from the server ends the tool; otherwise the first 10 fields are
            // listed.
            val t = runBlocking { ServerApi.testWatch(spec) }
                ?: return@Tool "The server gave no answer."
            "Would fire now: ${t.wouldFireNow}. ${t.note}\n" +
                t.fields.entries.take(10).joinToString("\n") { "${it.key}=${it.value}" }
        },
        Tool("flow_watch_enable", "Switch a server watch on (live) or off.", SENSITIVE,
            listOf(ToolParam("id", "string", "Watch id", required = true),
                ToolParam("enabled", "boolean", "true to go live", required = true))) { _, a ->
            val on = ToolKit.bool(a, "enabled") ?: return@Tool "enabled must be true or false."
            val id = ToolKit.str(a, "id")!!
            runBlocking { ServerApi.setWatchEnabled(id, on) }
            "Watch is ${if (on) "on" else "off"}."
        },
        Tool("flow_watch_delete", "Delete a server watch.", SENSITIVE,
            listOf(ToolParam("id", "string", "Watch id", required = true))) { _, a ->
            val id = ToolKit.str(a, "id")!!
            runBlocking { ServerApi.deleteWatch(id) }
            "Watch deleted."
        }
    )

    // ---- Helpers ----

    private fun status(): String {
        // Every count is computed from the flow list as it stands at this call; nothing is cached.
        val s = Rt.config
        val flows = Rt.flows()
        val on = if (s.killSwitch) "ON (nothing runs)" else "off"
        // "real mode" counts LIVE flows whether they are on or off.
        return "Kill switch: $on. Flows: ${flows.size}, on: ${flows.count { it.enabled }}, real mode: ${flows.count { it.mode == RunMode.LIVE }}. Waiting runs: ${Rt.db.waiting().size}."
    }

    private fun safetyText(): String {
        val s = Rt.config
        // Quiet hours print as "from-to" only when enabled; otherwise they print as "off".
        val quiet = if (s.quietHoursEnabled) "${s.quietFrom}-${s.quietTo}" else "off"
        return "Kill switch ${s.killSwitch}. Runs/hour ${s.globalRunsPerHour}, actions/hour ${s.globalActionsPerHour}. Quiet hours $quiet. Battery guard ${s.batteryGuardPercent}%. Hosts: ${s.httpHosts.joinToString()}."
    }

    /**
     * A flow is "real" only in LIVE mode; any other mode prints as dry-run. Triggers print as
     * provider.name pairs.
     */
    fun line(f: Flow): String =
        "id=${f.id} | ${f.name} | ${if (f.enabled) "on" else "off"} | ${if (f.mode == RunMode.LIVE) "real" else "dry-run"} | triggers: ${f.triggers.joinToString { "${it.provider}.${it.name}" }}"

    /**
     * An error is added only when it is not blank, cut to 80 characters.
     */
    fun runLine(r: RunRecord): String =
        "${fmt().format(Date(r.startedAt))} | ${r.flowName} | ${r.mode.name.lowercase()} | ${r.status} | ${r.trigger}" +
            (if (r.error.isNotBlank()) " | ${r.error.take(80)}" else "")

    /**
     * A watch with no name shows its data point in the name column.
     */
    private fun watchLine(w: WatchSpec): String =
        "id=${w.id} | ${w.name.ifBlank { w.dataPoint }} | ${w.dataPoint} ${w.condition} ${w.params.entries.joinToString(" ") { "${it.key}=${it.value}" }} | ${if (w.enabled) "on" else "off"} | fired ${w.fired}"

    /** Build a WatchSpec from the generic condition fields a model passes. */
    private fun watchOf(a: JsonObject, id: String = ""): WatchSpec? {
        // Both data_point and condition must be present, or no spec is built.
        val point = ToolKit.str(a, "data_point") ?: return null
        val condition = ToolKit.str(a, "condition") ?: return null
        val params = buildMap<String, String> {
            // Take only the params listed for this condition.
            ServerWatches.CONDITIONS[condition]?.forEach {
                ToolKit.str(a, it.first)?.let { v -> this[it.first] = v }
            }
            ToolKit.str(a, "field")?.let { this["field"] = it }
            ToolKit.str(a, "value")?.let { this["value"] = it }
        }
        // The id defaults to empty, and enabled is always false, so a new watch starts off until
        // flow_watch_enable turns it on.
        return WatchSpec(id, ToolKit.str(a, "name") ?: "", point, condition, params, enabled = false)
    }

    /**
     * Lookups go from strict to loose: exact id, then exact name ignoring case, then a partial
     * name that must match exactly one flow. Two partial matches give null.
     */
    fun findFlow(key: String): Flow? {
        val all = Rt.flows()
        return all.firstOrNull { it.id == key }
            ?: all.firstOrNull { it.name.equals(key, ignoreCase = true) }
            ?: all.filter { it.name.contains(key, ignoreCase = true) }.singleOrNull()
    }

    /**
     * Exactly one side of the pair is set: the flow, or a message to return. Callers use the flow
     * or return the message with !!.
     */
    private fun flowOf(a: JsonObject): Pair<Flow?, String?> {
        val key = ToolKit.str(a, "flow") ?: return null to "Give flow (id or name from flow_list)."
        return findFlow(key)?.let { it to null } ?: (null to "No such flow \"$key\".")
    }

    /**
     * A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
     * fixes the digits, and the device's default time zone applies.
     */
    private fun fmt() = SimpleDateFormat("MM-dd HH:mm", Locale.US)
}
