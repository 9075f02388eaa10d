package `fun`.harshit.keelflow.engine

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull

/** Parses events-poll responses and maps server events to trigger events. */
object ServerJson {

    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    private fun JsonElement.text(): CharSequence = (this as? JsonPrimitive)?.content ?: this.toString()

    /**
     * Keys are tried in order and the first non-null primitive wins, so a JSON null does not stop
     * the search.
     */
    private fun JsonObject.str(vararg k: String): String? =
        k.firstNotNullOfOrNull { key -> (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull }

    /** Flatten a JSON subtree to dot-path string fields. Objects nest at most four levels;
     *  arrays are joined (capped at 1000 chars) and get a `.count` entry. */
    fun flatten(prefix: String, e: JsonElement?, out: MutableMap<String, String>, depth: Int = 0) {
        if (e == null || e is JsonNull) return
        when (e) {
            is JsonPrimitive -> if (prefix.isNotEmpty()) out[prefix] = e.content
            is JsonObject -> if (depth < 4) e.forEach { (k, v) -> flatten(if (prefix.isEmpty()) k else "$prefix.$k", v, out, depth + 1) }
            is JsonArray -> {
                // Array elements are not flattened. An object element is written as its JSON text.
                if (prefix.isNotEmpty()) {
                    out[prefix] = e.joinToString(",") { it.text() }.take(1000)
                    out["$prefix.count"] = e.size.toString()
                }
            }
        }
    }

    fun parseEvents(text: String): PollResult {
        val body = runCatching { json.parseToJsonElement(text) }.getOrNull()
        val obj = body as? JsonObject
        // Accept a bare array, `{events:[…]}` or `{items:[…]}`.
        val arr: JsonArray =
            (body as? JsonArray) ?: (obj?.get("events") ?: obj?.get("items")) as? JsonArray
            ?: JsonArray(emptyList())

        val events = arr.mapNotNull { e ->
            val o = e as? JsonObject ?: return@mapNotNull null
            // `dataPoint` (or `trigger`/`type`/`name`) becomes the trigger name.
            val id = o.str("id", "eventId", "seq") ?: return@mapNotNull null
            // An event missing either an id or a trigger name is skipped.
            val trigger = o.str("dataPoint", "trigger", "type", "name") ?: return@mapNotNull null
            val f = mutableMapOf<String, String>()
            // Only the first present key among fields, data and payload is flattened. A primitive
            // there adds nothing because its prefix is empty.
            flatten("", o["fields"] ?: o["data"] ?: o["payload"], f)
            // Snapshot values go under their own `snapshot.` prefix.
            flatten("snapshot", o["snapshot"], f)
            // Watch metadata, surfaced as plain fields.
            o.str("watchName")?.let { f["watch_name"] = it }
            // These are written after flattening, so they overwrite payload fields with the same
            // key.
            o.str("source")?.let { f["source"] = it }
            o.str("dedupeKey")?.let { f["dedupe_key"] = it }
            // Matched condition: `condition.type`, or a plain `condition` string.
            (((o["condition"] as? JsonObject)?.get("type") as? JsonPrimitive)?.contentOrNull
                ?: o.str("condition"))?.let { f["condition"] = it }
            // Never surface a token as a field.
            f.remove("token")
            var ts = (o["ts"] ?: o["at"] ?: o["time"]).let { (it as? JsonPrimitive)?.longOrNull } ?: 0L
            // Nonzero values up to eleven digits are taken as epoch seconds, so 1700000000 becomes
            // 1700000000000. Zero and negative values are left unchanged, and toTriggerEvent
            // replaces a zero with the current time.
            if (ts in 1..99_999_999_999L) ts *= 1000L  // epoch-seconds → ms
            ServerEvent(id, trigger, f, ts, o.str("watch", "watchId") ?: "")
        }
        // A cursor named by the server takes precedence. Otherwise the last event id is used, and
        // an empty batch gives null.
        val cursor = (obj?.str("nextAfter", "cursor", "next", "last")
            ?: events.lastOrNull()?.id)
        return PollResult(events, cursor)
    }

    /** A server event as a remote trigger event. */
    fun toTriggerEvent(e: ServerEvent, now: Long) = TriggerEvent(
        provider = "server",
        name = JobRules.triggerName(e.trigger),
        fields = e.fields + ("watch" to e.watch) + ("event_id" to e.id),
        atMs = if (e.atMs > 0) e.atMs else now,
        origin = Origin.REMOTE,
        dedupeKey = "server:${e.id}",
    )
}
