/*
 * Converts watch definitions between JSON text and WatchSpec values, builds request bodies from
 * them and checks them before they are sent, with no I/O of its own. parseList, parseOne and
 * parseTest read JSON text; the first two route each watch object through one, which fills
 * defaults for missing fields. toJson goes the other way, turning condition params into typed JSON
 * scalars via lit, and validate uses CONDITIONS to decide which params a condition requires. The
 * shared state is read-only: CONDITIONS, the optional-field set and the numeric-extra set.
 */
package `fun`.harshit.keelflow.engine

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlin.math.abs

/**
 * Parsing, JSON body building and validation for server-side watches.
 */
object ServerWatches {

    /** condition type -> its user-facing extra fields. */
    val CONDITIONS: Map<String, List<Pair<String, String>>> = mapOf(
        "changed"     to listOf("field" to "Field to watch"),
        "equals"      to listOf("field" to "Field", "value" to "Becomes equal to"),
        "cross_above" to listOf("field" to "Number field", "value" to "Goes above"),
        "cross_below" to listOf("field" to "Number field", "value" to "Goes below"),
        "rate"        to listOf("field" to "Number field", "value" to "Moves by at least",
                               "windowSec" to "Within seconds", "direction" to "up, down or any"),
        "new_item"    to emptyList(),
        "every"       to listOf("everySec" to "Every N seconds"),
        "absent_for"  to listOf("forSec" to "No data for N seconds"),
    )

    /** Extra fields that are optional (validator doesn't require them). */
    private val optional = setOf("windowSec", "direction")

    /**
     * Result of a test run: wouldFireNow defaults to false and note to empty when the response
     * lacks them, and fields keeps the order in which they were flattened.
     */
    data class TestResult(val wouldFireNow: Boolean, val note: String, val fields: Map<String, String>)

    /** Condition extras that serialize as JSON numbers when they parse as one. */
    private val numericExtras = setOf("value", "windowSec", "everySec", "forSec")

    /** Turns a condition extra into a JSON scalar:
     *  numeric extras -> number (whole values as longs), else string;
     *  value -> number if numeric, else boolean if true/false, else string;
     *  fireIfTrueNow -> boolean; everything else -> string. */
    private fun lit(k: String, v: String): JsonElement =
        when {
            // A whole number under 1e15 is written as a long, so "5" becomes 5 rather than 5.0,
            // while "2.5" stays 2.5 and text such as "abc" falls back to a JSON string.
            k in numericExtras -> v.toDoubleOrNull()
                ?.let { JsonPrimitive(if (it % 1.0 == 0.0 && abs(it) < 1e15) it.toLong() else it) }
                ?: JsonPrimitive(v)
            k == "value" -> v.toDoubleOrNull()?.let { JsonPrimitive(it) }
                ?: v.toBooleanStrictOrNull()?.let { JsonPrimitive(it) }
                ?: JsonPrimitive(v)
            // Only the exact text "true" gives true; "True", "1" or blank all give false.
            k == "fireIfTrueNow" -> JsonPrimitive(v == "true")
            else -> JsonPrimitive(v)
        }

    // ---- parse (pure) -----------------------------------------------------

    /** Accepts either a top-level array of watches or an object with a `watches` array. */
    fun parseList(text: String): List<WatchSpec> {
        // Malformed JSON is swallowed and yields an empty list instead of throwing.
        val arr = runCatching { Json.parseToJsonElement(text) }.getOrNull()
        val list = (arr as? JsonArray) ?: (arr as? JsonObject)?.get("watches") as? JsonArray
            ?: return emptyList()
        // Array entries that are not objects, or that one rejects for lacking a dataPoint, are
        // silently dropped.
        return list.mapNotNull { (it as? JsonObject)?.let(::one) }
    }

    /** Parses a single top-level watch object. */
    fun parseOne(text: String): WatchSpec? {
        val obj = runCatching { Json.parseToJsonElement(text) as? JsonObject }.getOrNull()
            ?: return null
        return one(obj)
    }

    fun parseTest(text: String): TestResult? {
        // Returns null when the text fails to parse or its top level is not an object.
        val obj = runCatching { Json.parseToJsonElement(text) as? JsonObject }.getOrNull()
            ?: return null
        val fields = LinkedHashMap<String, String>()
        // Flattening starts with an empty prefix and fills the map in insertion order.
        ServerJson.flatten("", obj["currentFields"], fields)
        return TestResult(
            wouldFireNow = (obj["wouldFireNow"] as? JsonPrimitive)?.booleanOrNull ?: false,
            note = (obj["note"] as? JsonPrimitive)?.contentOrNull.orEmpty(),
            fields = fields,
        )
    }

    private fun one(o: JsonObject): WatchSpec? {
        val dataPoint = stringValue(o, "dataPoint")
        // A watch without a dataPoint is rejected, which is how parseList drops incomplete
        // entries.
        if (dataPoint.isEmpty()) return null
        val condObj = o["condition"] as? JsonObject
        val params = LinkedHashMap<String, String>()
        // Every non-null primitive except type is kept as its string content, so 5 becomes "5" and
        // true becomes "true"; nested objects and arrays are skipped.
        condObj?.forEach { (k, v) -> if (k != "type" && v is JsonPrimitive && v !is JsonNull) params[k] = v.content }
        val stats = o["stats"] as? JsonObject
        return WatchSpec(
            id = stringValue(o, "id"),
            name = stringValue(o, "name"),
            dataPoint = dataPoint,
            condition = (condObj?.get("type") as? JsonPrimitive)?.contentOrNull.orEmpty(),
            params = params,
            cooldownSec = (o["cooldownSec"] as? JsonPrimitive)?.intOrNull ?: 60,
            maxPerHour = (o["maxPerHour"] as? JsonPrimitive)?.intOrNull ?: 120,
            dedupeKey = stringValue(o, "dedupeKey"),
            ttlSec = (o["ttlSec"] as? JsonPrimitive)?.intOrNull ?: 0,
            pollEverySec = (o["pollEverySec"] as? JsonPrimitive)?.intOrNull,
            enabled = (o["enabled"] as? JsonPrimitive)?.booleanOrNull ?: true,
            disabledReason = stringValue(o, "disabledReason"),
            fired = (stats?.get("fired") as? JsonPrimitive)?.intOrNull ?: 0,
            suppressed = (stats?.get("suppressed") as? JsonPrimitive)?.intOrNull ?: 0,
            lastFiredAt = (stats?.get("lastFiredAt") as? JsonPrimitive)?.longOrNull ?: 0L,
            lastError = (stats?.get("lastError") as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull.orEmpty(),
        )
    }

    /**
     * Gives an empty string for a missing key, a null or a non-primitive value.
     */
    private fun stringValue(o: JsonObject, key: String): String =
        (o[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull.orEmpty()

    private fun unusedDouble(p: JsonPrimitive): Double? = p.doubleOrNull

    // ---- body / validate (pure) -------------------------------------------

    fun toJson(w: WatchSpec): JsonObject = buildJsonObject {
        put("type", w.condition)
        // Blank params are left out of the body rather than sent as empty strings.
        w.params.filterValues { it.isNotBlank() }.forEach { (k, v) ->
            if (k == "value" && w.condition == "equals") {
                // For equals, "5" is sent as 5.0, "true" as a boolean, and anything else, such as
                // "open", as a string.
                val num = v.toDoubleOrNull()
                when {
                    num != null -> put(k, num)
                    v.toBooleanStrictOrNull() != null -> put(k, v.toBooleanStrictOrNull()!!)
                    else -> put(k, v)
                }
            } else {
                // All other params go through lit, so for cross_above a value of "100" becomes the
                // number 100.
                put(k, lit(k, v))
            }
        }
    }.let { condition ->
        buildJsonObject {
            // The name and dedupeKey are sent only when non-blank, and pollEverySec only when set;
            // id and stats are never written.
            if (w.name.isNotBlank()) put("name", w.name)
            put("dataPoint", w.dataPoint)
            put("condition", condition)
            put("cooldownSec", w.cooldownSec)
            put("maxPerHour", w.maxPerHour)
            put("ttlSec", w.ttlSec)
            if (w.dedupeKey.isNotBlank()) put("dedupeKey", w.dedupeKey)
            if (w.pollEverySec != null) put("pollEverySec", w.pollEverySec)
            put("enabled", w.enabled)
        }
    }

    /** Client-side sanity check; null = valid. */
    fun validate(w: WatchSpec): String? {
        // Checks run in a fixed order and the first failure is returned, so a missing data point
        // hides every later problem.
        if (w.dataPoint.isBlank()) return "Pick a data point"
        val fields = CONDITIONS[w.condition] ?: return "Unknown condition ${w.condition}"
        // The first required extra that is missing or blank is reported; for example, equals with
        // no field gives "field is required (Field)". windowSec and direction are never required,
        // and new_item requires nothing.
        fields.firstOrNull { it.first !in optional && w.params[it.first].isNullOrBlank() }
            ?.let { return "${it.first} is required (${it.second})" }
        if (w.condition in setOf("cross_above", "cross_below") &&
            w.params["value"]?.toDoubleOrNull() == null) return "value must be a number"
        // For rate, the value must parse as a number, so "5%" is refused while "0.5" passes.
        if (w.condition == "rate" && w.params["value"]?.toDoubleOrNull() == null)
            return "value must be a number"
        if (w.cooldownSec !in 5..86400) return "Cooldown must be 5 to 86400 seconds"
        // Both bounds are inclusive, and 7,776,000 seconds is 90 × 86,400.
        if (w.ttlSec !in 60..7_776_000) return "Lifetime must be 60 seconds to 90 days"
        if (w.maxPerHour < 1) return "Max per hour must be at least 1"
        // The poll interval is checked only when set, and a null value passes.
        if (w.pollEverySec != null && w.pollEverySec !in 10..3600) return "Poll interval must be 10 to 3600 seconds"
        return null
    }
}
