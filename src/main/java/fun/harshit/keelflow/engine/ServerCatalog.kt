/*
 * Turns catalog JSON text into a flat list of CatalogEntry values, and separately reads a list of
 * member names. parse decodes the text once, then list walks each top-level array, reading strings
 * through s, field specs through fields and the sample event through ServerJson.flatten. Malformed
 * text, missing arrays and entries without an id are dropped rather than raising, so a bad catalog
 * yields a shorter or empty list.
 */
package `fun`.harshit.keelflow.engine

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/** Parse the trigger catalog (available data points and families). */
object ServerCatalog {

    /**
     * Unknown keys are ignored, so extra catalog properties don't fail parsing.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * Input that isn't an array yields an empty list, and objects without a name are skipped; the
     * name serves as both key and label.
     */
    private fun fields(a: JsonElement?): List<FieldSpec> =
        (a as? JsonArray)?.mapNotNull { e ->
            (e as? JsonObject)?.let { o ->
                val name = o.s("name").ifEmpty { return@mapNotNull null }
                // Any other type value, including a missing one, becomes TEXT.
                val ft = when (o.s("type")) { "number" -> FieldType.NUMBER; "boolean" -> FieldType.BOOL; else -> FieldType.TEXT }
                // For example, unit "ms" and description "latency" give the hint "ms latency";
                // empty parts are dropped.
                FieldSpec(name, name, ft, hint = listOf(o.s("unit"), o.s("description")).filter { it.isNotEmpty() }.joinToString(" "))
            }
        } ?: emptyList()

    /**
     * Missing, null or non-primitive values read as "", so callers test for emptiness rather than
     * null.
     */
    private fun JsonObject.s(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull ?: ""

    private fun list(o: JsonObject, key: String, family: Boolean): List<CatalogEntry> {
        val arr = o[key] as? JsonArray ?: return emptyList()
        return arr.mapNotNull { el ->
            val d = el as? JsonObject ?: return@mapNotNull null
            val id = if (family) d.s("familyId") else d.s("id")
            if (id.isEmpty()) return@mapNotNull null
            // hasItems depends only on an "items" object being present, even one without fields.
            val items = d["items"] as? JsonObject
            CatalogEntry(
                id = id,
                title = d.s("title"),
                app = d.s("app"),
                description = d.s("description"),
                sensitivity = d.s("sensitivity"),
                pollEverySec = (d["pollEverySec"] as? JsonPrimitive)?.intOrNull ?: 0,
                fields = fields(d["fields"]),
                itemFields = fields(items?.get("fields")),
                hasItems = items != null,
                conditions = (d["conditions"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList(),
                isFamily = family,
                // Sample event fields flattened to dot paths; empty when there is no example.
                example = run {
                    val m = mutableMapOf<String, String>()
                    // Only the example's nested "fields" object is flattened; the empty prefix
                    // makes its top-level keys the first path segments.
                    ServerJson.flatten("", (d["example"] as? JsonObject)?.get("fields"), m)
                    m
                },
            )
        }
    }

    /** Scalar data points are listed under "datapoints" (or "dataPoints"), each keyed by
     *  "id"; families are listed under "families", each keyed by "familyId". */
    fun parse(text: String): List<CatalogEntry> {
        // Unparseable text or a non-object root returns an empty list instead of throwing.
        val o = runCatching { json.parseToJsonElement(text) }.getOrNull() as? JsonObject ?: return emptyList()
        // When both keys are present, their entries are simply concatenated with no
        // de-duplication.
        return list(o, "datapoints", false) +   // scalar data points
               list(o, "dataPoints", false) +   // same, alternate key
               list(o, "families", true)        // array of families
    }

    /**
     * Reparses the text on its own; non-primitive members are skipped, and missing or bad input
     * gives an empty list.
     */
    fun members(text: String): List<String> =
        ((runCatching { json.parseToJsonElement(text) }.getOrNull() as? JsonObject)?.get("members") as? JsonArray)
            ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList()
}
