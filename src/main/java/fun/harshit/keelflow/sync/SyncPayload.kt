package `fun`.harshit.keelflow.sync

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Builds a server-safe JSON payload: strips credential-shaped fields (deny-list), truncates
 * oversized content instead of dropping the row (truncation list is stamped), and enforces a byte budget.
 *
 * Emits the top-level keys (entityId/op/version/...) and, when the record has a table and a row,
 * an `upsert` {table,row} envelope next to them.
 */
object SyncPayload {
    /**
     * Matched as a substring anywhere in a key and in any case, so keys like "refresh_token" and
     * "accessToken" are removed too.
     */
    private val secret = Regex("token|secret|password|passwd|apikey|api_key|privatekey|private_key|presharedkey|preshared|cookie|authorization|bearer|credential", RegexOption.IGNORE_CASE)

    // Keys we never drop while truncating — they're the sync envelope identity.
    private val KEEP = setOf("entityId", "op", "version", "deviceId", "deleted", "subject", "upsert")

    /** Recursive redaction so nested credential-shaped keys (e.g. {"auth":{"token":..}}) can't leak. */
    private fun strip(e: JsonElement): JsonElement = when (e) {
        is JsonObject -> strip(e)
        is JsonArray -> JsonArray(e.map { strip(it) })
        else -> e
    }

    fun strip(o: JsonObject): JsonObject =
        JsonObject(o.filterKeys { !secret.containsMatchIn(it) }.mapValues { strip(it.value) })

    fun build(r: SyncRec, device: String, maxBytes: Int = 15_000, dedupeKey: String? = null): JsonObject {
        // Top-level envelope.
        val legacy = buildJsonObject {
            // Payload keys go in first, so the envelope fields below overwrite any payload keys
            // with the same name.
            strip(r.payload).forEach { (k, v) -> put(k, v) }
            put("entityId", r.id)
            put("subject", r.id)
            put("op", r.op)
            put("version", r.version)
            put("deviceId", device)
            if (r.op == "delete") put("deleted", true)
        }
        // With a table, the top level gets two thirds of the budget and the rest is left for the
        // upsert envelope. For example, 15000 gives 10000.
        val base = fit(legacy, if (r.table != null) maxBytes * 2 / 3 else maxBytes)
        // Persistence envelope, only for records that carry a table and a row.
        if (r.table != null && r.row != null) {
            var row = strip(r.row)
            // health events also carry a dedupeKey and a ts (the record's ts unless the row has one)
            if (r.table == "gym.health_event") {
                // If no dedupeKey is passed, it is derived from kind, id and version, so resending
                // the same record yields the same key. A ts already in the row wins over the
                // record's ts.
                row = JsonObject(
                    row + mapOf(
                        "dedupeKey" to JsonPrimitive(dedupeKey ?: SyncKeys.sha(r.kind + r.id + r.version).take(40)),
                        "ts" to (row["ts"] ?: JsonPrimitive(r.ts)),
                    ),
                )
            }
            // The row gets whatever the top level left, minus 100 for the table wrapper. For
            // example, a base of 8000 in 15000 leaves 6900. Sizes are measured as string length.
            val rowFit = fit(row, maxBytes - base.toString().length - 100)
            val upsert = buildJsonObject {
                put("table", r.table)
                put("row", rowFit)
            }
            return JsonObject(base + ("upsert" to upsert))
        }
        return base
    }

    /** Iteratively stamps truncated keys; never drops below the envelope KEEP set. */
    fun fit(o: JsonObject, maxBytes: Int): JsonObject {
        // An object within budget comes back untouched, with no "truncated" key. Past this point
        // the result always carries "truncated", which may be empty.
        if (o.toString().length <= maxBytes) return o
        val mutable = o.toMutableMap()
        val truncated = mutableListOf<String>()
        while (mutable.isNotEmpty()) {
            // The size check includes the growing truncated list, since it adds to the output.
            val cur = JsonObject(mutable + ("truncated" to JsonArray(truncated.map { JsonPrimitive(it) })))
            if (cur.toString().length <= maxBytes) break
            // Only non-envelope keys holding objects, arrays or primitives over 64 chars can go.
            // When none are left, the loop stops even if still over budget.
            val candidate = mutable.filterKeys { it !in KEEP }
                .filterValues { it !is JsonPrimitive || it.toString().length > 64 }
                .maxByOrNull { it.value.toString().length } ?: break
            val longest = candidate.key
            mutable.remove(longest)
            truncated.add(longest)
        }
        return JsonObject(mutable + ("truncated" to JsonArray(truncated.map { JsonPrimitive(it) })))
    }
}
