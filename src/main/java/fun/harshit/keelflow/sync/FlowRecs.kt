package `fun`.harshit.keelflow.sync

import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.RunRecord
import `fun`.harshit.keelflow.engine.StepStatus
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Pure builders turning flows, runs, variables and watch events into [SyncRec]s. */
object FlowRecs {
  /** Build a `column -> value` extra from only the non-null parts. */
  private fun obj(vararg e: Pair<String, JsonElement?>): JsonObject =
    JsonObject(e.mapNotNull { (k, v) -> v?.let { k to it } }.toMap())

  /** The steps of a run as a JSON array (detail cut to 300 chars). */
  private fun stepsJson(rec: RunRecord): JsonArray = JsonArray(rec.steps.map { s ->
    buildJsonObject {
      put("stepId", s.stepId); put("label", s.label); put("status", s.status.name)
      put("detail", s.detail.take(300)); put("durationMs", s.durationMs); put("attempts", s.attempts)
    }
  })

  /** The `run.started` record for an in-flight run (`ts` = startedAt; idempotent per run id). */
  fun runStarted(rec: RunRecord): SyncRec = SyncRec(
    "flow.run.started", rec.id, "start", rec.startedAt,
    buildJsonObject {
      put("runId", rec.id); put("flowId", rec.flowId); put("name", rec.flowName)
      put("trigger", rec.trigger); put("mode", rec.mode.name); put("simulated", rec.simulated)
    },
  )

  /** One run → its optional `run.started`, its `run.finished` (with a relational `extra`) and
   *  one record per failed or timed-out step. */
  fun run(rec: RunRecord, withStarted: Boolean = true): List<SyncRec> = buildList {
    if (withStarted) add(runStarted(rec))
    // Clamped so a finishedAt of 0 or one earlier than startedAt gives a duration of 0, never
    // negative; e.g. startedAt 5000 and finishedAt 0 gives ms 0.
    val ms = (rec.finishedAt - rec.startedAt).coerceAtLeast(0L)
    // Built once and shared by the payload and the extra.
    val stepsArr = stepsJson(rec)
    // The version pairs status with finishedAt, so a run re-finished with another status or time
    // gets a new version; ts is never below 1.
    add(SyncRec("flow.run.finished", rec.id, "${rec.status.name}:${rec.finishedAt}", rec.finishedAt.coerceAtLeast(1L), buildJsonObject {
      put("runId", rec.id); put("flowId", rec.flowId); put("name", rec.flowName); put("trigger", rec.trigger)
      put("mode", rec.mode.name); put("status", rec.status.name); put("ms", ms)
      // The payload drops a null or blank error, while the row always carries an error key, as
      // JsonNull when the error is null.
      if (!rec.error.isNullOrBlank()) put("error", rec.error)
      put("simulated", rec.simulated); put("steps", stepsArr)
    }, table = "flow.run", row = obj("id" to JsonPrimitive(rec.id), "flowId" to JsonPrimitive(rec.flowId),
      "flowName" to JsonPrimitive(rec.flowName), "trigger" to JsonPrimitive(rec.trigger),
      "mode" to JsonPrimitive(rec.mode.name), "status" to JsonPrimitive(rec.status.name),
      "startedAt" to JsonPrimitive(rec.startedAt), "finishedAt" to JsonPrimitive(rec.finishedAt),
      "error" to JsonPrimitive(rec.error), "simulated" to JsonPrimitive(rec.simulated), "steps" to stepsArr)))
    // Only FAILED and TIMEOUT steps get their own record, keyed by runId:stepId; detail here keeps
    // 500 chars against 300 in the steps array.
    for (s in rec.steps) if (s.status == StepStatus.FAILED || s.status == StepStatus.TIMEOUT) add(SyncRec(
      "flow.step.failed", "${rec.id}:${s.stepId}", "${s.status.name}:${rec.finishedAt}", rec.finishedAt.coerceAtLeast(1L), buildJsonObject {
        put("runId", rec.id); put("flowId", rec.flowId); put("name", rec.flowName); put("stepId", s.stepId)
        put("label", s.label); put("status", s.status.name); put("detail", s.detail.take(500))
        put("durationMs", s.durationMs); put("attempts", s.attempts)
      },
    ))
  }

  /** `flow.flow.saved` record; the `row` carries id, name, enabled, definition and updatedAt. */
  fun flowSaved(flow: Flow, definition: JsonObject): SyncRec = SyncRec(
    "flow.flow.saved", flow.id, flow.updatedAt.toString(), flow.updatedAt.coerceAtLeast(1L),
    buildJsonObject { put("id", flow.id); put("name", flow.name); put("enabled", flow.enabled)
      put("mode", flow.mode.name); put("definition", definition) },
    table = "flow.flow",
    row = obj("id" to JsonPrimitive(flow.id), "name" to JsonPrimitive(flow.name),
      "enabled" to JsonPrimitive(flow.enabled), "definition" to definition,
      "updatedAt" to JsonPrimitive(flow.updatedAt)),
  )

  /** A flow lifecycle event (created / enabled / disabled / edited). */
  fun lifecycle(old: Flow?, flow: Flow, definition: JsonObject): SyncRec {
    val event = when {
      old == null -> "created"
      old.enabled != flow.enabled -> if (flow.enabled) "enabled" else "disabled"
      else -> "edited"
    }
    return SyncRec("flow.flow.$event", flow.id, flow.updatedAt.toString(), flow.updatedAt.coerceAtLeast(1L), buildJsonObject {
      put("id", flow.id); put("name", flow.name); put("enabled", flow.enabled); put("mode", flow.mode.name)
      put("steps", flow.steps.size); put("triggers", flow.triggers.size)
      if (event == "edited" || event == "created") put("definition", definition)
    })
  }

  /** `flow.flow.deleted` tombstone. */
  fun flowDeleted(id: String, ts: Long): SyncRec =
    SyncRec("flow.flow.deleted", id, SyncKeys.tombstoneVersion(ts), ts,
      buildJsonObject { put("id", id) }, "delete")

  /** Named-variable value (value cut to 2000 chars). */
  fun variable(name: String, value: String, nowMs: Long): SyncRec =
    SyncRec("flow.var.saved", name, SyncKeys.contentVersion(value), nowMs, buildJsonObject {
      // The version hashes the full value, so a change past 2000 chars still gives a new version.
      put("name", name); put("value", value.take(2000)); },
    )

  /** A received watch event. Keyed by its own `event_id` when it carries one, else by a hash of
   *  name, fire time and fields; `ts` is the fire time [atMs] when positive, else [nowMs]. */
  fun watchEvent(name: String, fields: Map<String, String>, atMs: Long, nowMs: Long = System.currentTimeMillis()): SyncRec {
    // The fallback hash uses the raw atMs and the map's string form, so the same fields in a
    // different iteration order give a different key.
    val eventId = fields["event_id"] ?: SyncKeys.contentVersion("$name|$atMs|$fields")
    val ts = if (atMs > 0L) atMs else nowMs
    // The version is constant, so a redelivered event with the same id yields an identical record.
    return SyncRec("flow.watch.received", eventId, "rx", ts, buildJsonObject {
      put("eventId", eventId); put("name", name)
      val watch = fields["watch"]
      if (watch != null) put("watch", watch)
      put("atMs", atMs)
      put("fields", JsonObject(fields.mapValues { JsonPrimitive(it.value) }))
    })
  }
}
