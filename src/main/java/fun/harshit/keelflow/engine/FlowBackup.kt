package `fun`.harshit.keelflow.engine

import java.security.MessageDigest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * The backup file: plain JSON.
 *
 * Layout:
 * ```
 * { "format": "keelflow-backup", "version": 1, "exportedAt": …, "fromVersion": …,
 *   "counts": { flows, unparsed, runs, waiting, vars, trash, kv },
 *   "checksum": "<sha256 of payload's canonical JSON>",
 *   "payload": { flows, unparsed, runs, waiting, vars, trash, kv } }
 * ```
 *
 * On import the checksum and the flow, run and var counts are checked; a file
 * that fails any check is refused.
 */
object FlowBackup {

    const val FORMAT = "keelflow-backup"
    /**
     * verify refuses any higher version, so older readers reject newer files.
     */
    const val VERSION = 1

    /** Verified sections of a backup. */
    class Verified(
        val payload: JsonObject,
        val exportedAt: Long,
        val fromVersion: String,
        val checksum: String,
        val counts: Counts,
    ) {
        /**
         * The first malformed flow throws, so no partial list is returned.
         */
        @Throws(FlowFormatException::class)
        fun flows(): List<Flow> = flowObjects.map { FlowJson.flow(it) }

        /** The flows as raw objects from the payload. */
        val flowObjects: List<JsonObject> get() = arr("flows")

        /**
         * Non-primitive values are dropped here, although the kv count includes them.
         */
        val kv: Map<String, String> get() = (payload["kv"] as? JsonObject)
            ?.mapNotNull { (k, v) -> v.prim()?.let { k to it } }?.toMap() ?: emptyMap()

        /** Runs as raw objects — preserved verbatim, even keys this build
         *  does not know yet. */
        val runObjects: List<JsonObject> get() = arr("runs")

        val waitingObjects: List<JsonObject> get() = arr("waiting")

        val trashObjects: List<JsonObject> get() = arr("trash")

        /**
         * A missing name or value becomes empty, and a missing updated becomes 0.
         */
        val vars: List<BackupVar> get() = arr("vars").map {
            BackupVar(
                name = it["name"].prim().orEmpty(),
                value = it["value"].prim().orEmpty(),
                updated = it["updated"].lng(),
            )
        }

        /**
         * Null and non-primitive entries are skipped.
         */
        val unparsed: List<String>
            get() = (payload["unparsed"] as? JsonArray)?.mapNotNull { it.prim() } ?: emptyList()

        /**
         * A missing section or non-object entries yield fewer items, not an error.
         */
        private fun arr(k: String): List<JsonObject> =
            (payload[k] as? JsonArray)?.mapNotNull { it as? JsonObject } ?: emptyList()
    }

    class Counts(
        val flows: Int, val unparsed: Int, val runs: Int, val waiting: Int,
        val vars: Int, val trash: Int, val kv: Int,
    )

    fun payload(
        flows: List<JsonObject>,
        unparsed: List<String>,
        runs: List<JsonObject>,
        waiting: List<JsonObject>,
        vars: List<BackupVar>,
        trash: List<JsonObject>,
        kv: Map<String, String>,
    ): JsonObject = buildJsonObject {
        put("flows", JsonArray(flows))
        put("unparsed", buildJsonArray { unparsed.forEach { add(JsonPrimitive(it)) } })
        put("runs", JsonArray(runs))
        put("waiting", JsonArray(waiting))
        put("vars", buildJsonArray {
            vars.forEach {
                add(buildJsonObject {
                    put("name", it.name); put("value", it.value); put("updated", it.updated)
                })
            }
        })
        put("trash", JsonArray(trash))
        /**
         * Keys are written sorted, so the same map always gives the same payload text and
         * checksum, whatever the map's own iteration order.
         */
        put("kv", buildJsonObject { kv.toSortedMap().forEach { (k, v) -> put(k, v) } })
    }

    /** Wraps [payload] with counts + checksum. One JSON object: the checksum
     *  covers the payload's canonical (non-pretty) serialization, which is
     *  exactly what [verify] recomputes from the parsed payload. */
    fun wrap(payload: JsonObject, now: Long, fromVersion: String): JsonObject = buildJsonObject {
        put("format", FORMAT)
        put("version", VERSION)
        put("exportedAt", now)
        put("fromVersion", fromVersion)
        // Counts come from the payload itself, so a freshly wrapped file always passes the count
        // check.
        val c = counts(payload)
        put("counts", buildJsonObject {
            put("flows", c.flows); put("unparsed", c.unparsed); put("runs", c.runs)
            put("waiting", c.waiting); put("vars", c.vars); put("trash", c.trash)
            put("kv", c.kv)
        })
        // The payload's compact toString is hashed, and verify hashes the re-parsed payload the
        // same way, so the key order and literal text must survive a round trip.
        put("checksum", sha256(payload.toString()))
        put("payload", payload)
    }

    fun counts(p: JsonObject) = Counts(
        flows = p.arrayLen("flows"), unparsed = p.arrayLen("unparsed"), runs = p.arrayLen("runs"),
        waiting = p.arrayLen("waiting"), vars = p.arrayLen("vars"),
        trash = p.arrayLen("trash"), kv = (p["kv"] as? JsonObject)?.size ?: 0,
    )

    /**
     * Kotlin's toByteArray defaults to UTF-8, and "%02x" yields two digits even for negative bytes
     * (for example -1 gives "ff"), so the digest is always 64 lowercase hex characters.
     */
    fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }

    /** Checks structure, version, checksum and counts. Throws
     *  [FlowFormatException] on any problem. */
    @Throws(FlowFormatException::class)
    fun verify(text: String): Verified {
        // Parse errors and a non-object root both end as the same "not valid JSON" error.
        val root = runCatching {
            lenient.parseToJsonElement(text) as? JsonObject
        }.getOrNull() ?: throw FlowFormatException("The backup is not valid JSON")

        // A missing format gives null and is refused.
        if (root["format"].prim() != FORMAT)
            throw FlowFormatException("This is not a Keel Flow backup")
        // A missing or non-integer version becomes 0, which the range check refuses.
        val version = root["version"].intOr(0)
        if (version > VERSION || version < 1)
            throw FlowFormatException("Backup format v$version is not understood (this app reads v$VERSION)")

        val payload = root["payload"] as? JsonObject
            ?: throw FlowFormatException("The backup has no data")
        val checksum = root["checksum"].prim().orEmpty()
        // A missing checksum becomes empty and never equals a 64-character digest, so it is
        // refused.
        if (checksum != sha256(payload.toString()))
            throw FlowFormatException("The backup checksum does not match: the data was cut off or changed")

        // The declared flow, run and var counts must match the payload; a
        // missing count is a mismatch too.
        val declared = root["counts"] as? JsonObject
        val actual = counts(payload)
        // A missing counts object or key gives null, which never equals an Int. Only the flows,
        // runs and vars counts are checked; the others are informational.
        val countsMismatch = declared.intAt("flows") != actual.flows ||
            declared.intAt("runs") != actual.runs ||
            declared.intAt("vars") != actual.vars
        if (countsMismatch)
            throw FlowFormatException("The backup counts do not match its data")

        // The counts returned are recomputed from the payload, not the declared ones.
        return Verified(payload, root["exportedAt"].lng(), root["fromVersion"].prim().orEmpty(), checksum, actual)
    }

    /** A RunRecord as raw JSON. */
    fun runJson(r: RunRecord): JsonObject = buildJsonObject {
        put("id", r.id); put("flowId", r.flowId); put("flowName", r.flowName)
        put("trigger", r.trigger); put("mode", r.mode.name); put("status", r.status.name)
        put("started", r.startedAt); put("finished", r.finishedAt)
        put("error", r.error); put("simulated", r.simulated)
        put("steps", FlowJson.recordsJson(r.steps))
    }

    /** Reads a run back; an unknown mode or status falls back to DRY or FAILED. */
    fun run(o: JsonObject): RunRecord = RunRecord(
        id = o["id"].prim().orEmpty(),
        flowId = o["flowId"].prim().orEmpty(),
        flowName = o["flowName"].prim().orEmpty(),
        trigger = o["trigger"].prim().orEmpty(),
        mode = runCatching { RunMode.valueOf(o["mode"].prim().orEmpty()) }.getOrDefault(RunMode.DRY),
        status = runCatching { RunStatus.valueOf(o["status"].prim().orEmpty()) }.getOrDefault(RunStatus.FAILED),
        startedAt = o["started"].lng(),
        finishedAt = o["finished"].lng(),
        error = o["error"].prim().orEmpty(),
        simulated = o["simulated"].prim() == "true",
        steps = FlowJson.stepRecords((o["steps"] ?: JsonArray(emptyList())).toString()),
    )

    /** Pretty-printed; the checksum was computed on the compact form, so
     *  pretty-printing is safe. */
    fun pretty(doc: JsonObject): String =
        Json { prettyPrint = true }.encodeToString(JsonObject.serializer(), doc)

    /**
     * Lenient mode also accepts relaxed syntax such as unquoted strings.
     */
    private val lenient = Json { ignoreUnknownKeys = true; isLenient = true }

    private fun JsonElement?.prim(): String? = (this as? JsonPrimitive)?.contentOrNull
    private fun JsonElement?.intOr(d: Int): Int = (this as? JsonPrimitive)?.intOrNull ?: d
    private fun JsonElement?.lng(): Long = (this as? JsonPrimitive)?.longOrNull ?: 0L
    private fun JsonObject?.intAt(k: String): Int? = (this?.get(k) as? JsonPrimitive)?.intOrNull
    private fun JsonObject.arrayLen(k: String): Int = (this[k] as? JsonArray)?.size ?: 0
}
