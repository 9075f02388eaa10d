/*
 * Turns raw response text from the Browser agent into BrowserJob, BrowserSite, BrowserStatus and
 * Takeover values. Each public reader first goes through root, so malformed JSON becomes null, an
 * empty list or a default object instead of an exception. Fields are then read with firstString,
 * which tries several key spellings in order and takes the first one that holds a primitive. The
 * job(JsonObject) overload does the per-job mapping, and both job(String) and jobs reuse it.
 */
package `fun`.harshit.keelflow.engine

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Forgiving parser for the Browser agent's JSON. Every read is optional and
 * key-fallback'd, and unparseable input yields null / empty results instead of
 * throwing. Lenient [Json] (`ignoreUnknownKeys`).
 */
object BrowserParse {

    private val json = Json { ignoreUnknownKeys = true }

    /** A single BrowserJob, or null if it can't be read at all. */
    fun job(o: JsonObject): BrowserJob? {
        // A job without a primitive id or jobId is dropped; a numeric id such as 7 becomes "7".
        val id = o.firstString("id", "jobId") ?: return null
        val await = o["awaiting"] as? JsonObject
        // Step entries may be strings or objects; an object with none of the text keys falls back
        // to its own JSON text, cut to 120 characters, and blank results are removed after
        // mapping.
        val stepsJson = o["steps"] as? JsonArray ?: emptyList<JsonElement>()
        val steps = stepsJson.mapNotNull { el ->
            when (el) {
                is JsonObject -> el.firstString("text", "summary", "action", "description")
                    ?: el.toString().take(120)
                is JsonPrimitive -> el.contentOrNull
                else -> null
            }
        }.filter { it.isNotBlank() }

        // approvalId is taken from awaiting first and from the top level only if awaiting lacks
        // one; createdAt is read from "created" only when "createdAt" is absent, and a value that
        // is not a number gives 0.
        return BrowserJob(
            id = id,
            site = o.firstString("site") ?: "",
            task = o.firstString("task") ?: "",
            status = JobStatus.of(o.firstString("status")),
            result = o.firstString("result") ?: "",
            error = o.firstString("error") ?: "",
            awaiting = AwaitType.of(await?.firstString("type")),
            summary = await?.firstString("summary", "step", "text") ?: "",
            why = await?.firstString("why") ?: "",
            url = await?.firstString("url") ?: "",
            approvalId = await?.firstString("approvalId") ?: o.firstString("approvalId") ?: "",
            steps = steps,
            createdAt = (o["createdAt"] ?: o["created"])?.let {
                (it as? JsonPrimitive)?.longOrNull
            } ?: 0L,
        )
    }

    /** A single BrowserJob parsed from a raw body ({job:{…}} or a bare object). */
    fun job(text: String): BrowserJob? {
        val root = root(text) as? JsonObject ?: return null
        // If "job" is missing or is not an object, the root itself is treated as the job.
        return job((root["job"] as? JsonObject) ?: root)
    }

    /** Jobs from anything that can hold a list ([], {jobs}, {items}). */
    fun jobs(text: String): List<BrowserJob> {
        val root = root(text)
        // Once "jobs" is present, "items" is never consulted, so {"jobs":{}} yields an empty list
        // even when items holds an array.
        val arr: JsonArray = root as? JsonArray ?: (root as? JsonObject)?.let {
            (it["jobs"] ?: it["items"]) as? JsonArray
        } ?: return emptyList()
        return arr.mapNotNull { (it as? JsonObject)?.let(::job) }
    }

    /** The sites, from [] / {sites} / {sites:{id:{origin,label}}} shapes. */
    fun sites(text: String): List<BrowserSite> {
        val root = root(text)
        val container = when (root) {
            is JsonArray -> root
            is JsonObject -> root["sites"] ?: return emptyList()
            else -> return emptyList()
        }
        return when (container) {
            is JsonArray -> container.mapNotNull { el ->
                when (el) {
                    // A bare id string ("amazon.in").
                    is JsonPrimitive ->
                        el.contentOrNull?.let { BrowserSite(id = it, label = it) }
                    is JsonObject -> {
                        // Array entries that are objects need one of these id keys or they are
                        // skipped.
                        val id = el.firstString("id", "key", "site", "name") ?: return@mapNotNull null
                        BrowserSite(
                            id = id,
                            label = el.firstString("label") ?: id,
                            origin = el.firstString("origin") ?: "",
                        )
                    }
                    else -> null
                }
            }
            is JsonObject -> container.mapNotNull { (id, v) ->
                val o = v as? JsonObject
                BrowserSite(
                    id = id,
                    label = o?.firstString("label") ?: id,
                    origin = o?.firstString("origin") ?: "",
                )
            }
            else -> emptyList()
        }
    }

    fun status(text: String): BrowserStatus {
        val root = root(text) as? JsonObject ?: return BrowserStatus()
        // Only the first present key is checked, and only exact "true" or "false" parse, so
        // {"killed":"yes","paused":true} gives killed=false.
        val killed = (root["killed"] ?: root["killSwitch"] ?: root["paused"]
            ?: (root["kill"] as? JsonObject)?.get("active"))
            ?.let { (it as? JsonPrimitive)?.contentOrNull?.toBooleanStrictOrNull() }
            ?: false
        return BrowserStatus(
            killed = killed,
            active = (root["activeJobs"] as? JsonPrimitive)
                ?.longOrNull?.toInt() ?: 0,
            note = root.firstString("note", "message") ?: "",
        )
    }

    /** The takeover URL + expiry, or null if there is no URL. */
    fun takeover(text: String): Takeover? {
        val root = root(text) as? JsonObject ?: return null
        val url = root.firstString("url") ?: return null
        // A missing or non-numeric expiresAt gives 0.
        val expiresAt = (root["expiresAt"] as? JsonPrimitive)?.longOrNull ?: 0L
        return Takeover(url = url, expiresAt = expiresAt)
    }

    private fun root(text: String): JsonElement? =
        runCatching { json.parseToJsonElement(text) }.getOrNull()

    /** First present, non-null string value among [keys]. */
    private fun JsonObject.firstString(vararg keys: String): String? {
        for (k in keys) {
            // Objects and arrays under a key are passed over, so the next key is tried.
            val p = this[k] as? JsonPrimitive ?: continue
            if (p is JsonNull) continue
            val c = p.contentOrNull
            if (c != null) return c
        }
        return null
    }
}
