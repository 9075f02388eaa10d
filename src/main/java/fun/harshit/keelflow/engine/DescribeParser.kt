package `fun`.harshit.keelflow.engine

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/**
 * Reads the provider describe contract. A provider declares its triggers and actions as a
 * JSON document.
 *
 * The parser is deliberately TOLERANT:
 * - it flattens a few shapes each collection can take (a list, a map keyed by name, or
 *   bare names) so a provider can write whichever is natural;
 * - every field resolves a few common key aliases;
 * - a missing or invalid piece degrades to a sensible default plus a warning string.
 *
 * Besides input that is not a JSON object, only a missing provider id rejects the whole
 * document: without it there is nothing to register.
 */
object DescribeParser {

    /** The contract version this build understands. Newer is tolerated, with a warning. */
    const val SUPPORTED_CONTRACT = 1

    /** Parses a describe document. [fallbackId] backs a missing inline id. */
    fun parse(text: String, fallbackId: String = ""): ParseResult {
        val warnings = mutableListOf<String>()
        // Malformed text and non-object roots both reject the whole document.
        val root = runCatching { json.parseToJsonElement(text) }.getOrNull() as? JsonObject
            ?: return ParseResult(null, listOf("not a JSON object"))

        val id = str(root, "id", "provider", "package")
            ?: fallbackId.also { if (it.isBlank()) warnings.add("no provider id") }
        // A blank id yields no description, whichever source it came from.
        if (id.isBlank()) return ParseResult(null, warnings)

        // A missing or non-integer contract counts as version 1.
        val contract = (root["contract"] as? JsonPrimitive)?.intOrNull ?: 1
        if (contract > SUPPORTED_CONTRACT) {
            warnings.add("contract $contract is newer than $SUPPORTED_CONTRACT; unknown parts are ignored")
        }

        val triggers = list(root["triggers"]).mapNotNull { trigger(it, warnings) }
        val actions = list(root["actions"]).mapNotNull { action(it, warnings) }

        val description = ProviderDescription(
            id = id,
            label = str(root, "label", "name") ?: id,
            contract = contract,
            version = (root["version"] as? JsonPrimitive)?.intOrNull ?: 1,
            triggers = triggers,
            actions = actions,
        )
        return ParseResult(description, warnings)
    }

    /**
     * Parses a hosted server trigger catalog into trigger specs.
     *
     * Accepted shapes, flattened tolerantly:
     * - the server catalog's own format, as read by [ServerCatalog];
     * - a plain array of {name, label, description, params, fields, group};
     * - a wrapped array under triggers, dataPoints, items, or catalog.
     *
     * Returns distinct entries keeping first occurrence, empty when nothing parses.
     */
    fun parseCatalog(text: String): List<TriggerSpec> {
        // Entries in the server catalog's own format take precedence.
        ServerCatalog.parse(text).takeIf { it.isNotEmpty() }?.let { entries ->
            return entries.map { it.toTrigger() }
        }

        // Unparseable text gives an empty catalog, not an error.
        val element = runCatching { json.parseToJsonElement(text) }.getOrNull() ?: return emptyList()
        // The first of these keys that is present wins; if its value is not an array the result is
        // empty and later keys are not tried.
        val array = when (element) {
            is JsonArray -> element
            is JsonObject -> element["triggers"] ?: element["dataPoints"]
                ?: element["items"] ?: element["catalog"] as? JsonArray ?: return emptyList()
            else -> return emptyList()
        } as? JsonArray ?: return emptyList()

        val warnings = mutableListOf<String>()
        // Warnings are collected only to satisfy trigger() and are discarded; duplicates keep the
        // first entry.
        return list(array).mapNotNull { trigger(it, warnings) }
            .distinctBy { it.name }
    }

    private fun trigger(o: JsonObject, warnings: MutableList<String>): TriggerSpec? {
        // Trigger names resolve through more aliases than actions, including type.
        val name = str(o, "name", "id", "key", "type")
            ?: run { warnings.add("trigger without a name ignored"); return null }
        return TriggerSpec(
            name = name,
            label = str(o, "label", "title") ?: name,
            description = str(o, "description") ?: "",
            params = fields(o["params"]),
            fields = fields(o["fields"] ?: o["event"]),
            group = str(o, "group", "app", "suite") ?: "",
            needsListener = bool(o, "listener") ?: false,
        )
    }

    private fun action(o: JsonObject, warnings: MutableList<String>): ActionSpec? {
        val name = str(o, "name", "id")
            ?: run { warnings.add("action without a name ignored"); return null }
        val sensText = str(o, "sensitivity")
        // A missing sensitivity warns and falls back to SENSITIVE; an unrecognised value also
        // becomes SENSITIVE, but without a warning.
        if (sensText == null) warnings.add("action $name has no sensitivity; treated as sensitive")
        return ActionSpec(
            name = name,
            label = str(o, "label", "title") ?: name,
            description = str(o, "description") ?: "",
            fields = fields(o["fields"] ?: o["args"]),
            outputs = fields(o["outputs"]),
            sensitivity = sens(sensText),
            readOnly = bool(o, "readOnly") ?: false,
            requires = o["requires"]?.let { r ->
                if (r is JsonArray) r.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } else emptyList()
            } ?: emptyList(),
        )
    }

    /** Input fields: a list of objects or bare names, or a map keyed by the field name. */
    fun fields(e: JsonElement?): List<FieldSpec> = when (e) {
        // An absent field list is empty rather than an error.
        null -> emptyList()
        is JsonArray -> e.mapNotNull {
            when (it) {
                is JsonObject -> field(it)
                is JsonPrimitive -> it.contentOrNull?.let { n -> FieldSpec(n) }
                else -> null
            }
        }
        // An entry whose own name is not text, with no key or id, is skipped.
        is JsonObject -> e.mapNotNull { (k, v) ->
            when (v) {
                is JsonObject -> field(JsonObject(v + ("name" to (v["name"] ?: JsonPrimitive(k)))))
                is JsonPrimitive -> FieldSpec(k, type = type(v.contentOrNull))
                else -> FieldSpec(k, type = type(null))
            }
        }
        else -> emptyList()
    }

    private fun field(o: JsonObject): FieldSpec? {
        val name = str(o, "name", "key", "id") ?: return null
        // Value aliases are tried in order; a non-array value gives no values.
        val values = (o["values"] ?: o["enum"] ?: o["options"])
            ?.let { (it as? JsonArray)?.mapNotNull { v -> (v as? JsonPrimitive)?.contentOrNull } }
            ?: emptyList()
        val declaredType = type(str(o, "type"))
        // A text field with a fixed set of values is treated as an enum.
        val type = if (values.isNotEmpty() && declaredType == FieldType.TEXT) FieldType.ENUM else declaredType
        // An explicit kind, even an empty one, overrides the inferred recipient or package kind.
        val kind = str(o, "kind")
            ?: if (type == FieldType.EMAIL || name in listOf("to", "cc", "bcc")) "recipient"
            else if (type == FieldType.PACKAGE) "package" else ""
        return FieldSpec(
            name = name,
            label = str(o, "label", "title") ?: name,
            type = type,
            required = bool(o, "required") ?: false,
            enumValues = values,
            kind = kind,
            secret = bool(o, "secret") ?: false,
            sample = str(o, "sample", "example") ?: "",
            hint = str(o, "hint", "description") ?: "",
        )
    }

    // Collection shapes: a list, a map keyed by name, or bare name strings.

    private fun list(e: JsonElement?): List<JsonObject> = when (e) {
        is JsonArray -> e.mapNotNull {
            // Bare names become objects holding only a name; in the map form, non-object values
            // are dropped.
            when (it) {
                is JsonObject -> it
                is JsonPrimitive -> it.contentOrNull?.let { n -> JsonObject(mapOf("name" to JsonPrimitive(n))) }
                else -> null
            }
        }
        is JsonObject -> e.mapNotNull { (k, v) -> (v as? JsonObject)?.let { o -> JsonObject(o + ("name" to (o["name"] ?: JsonPrimitive(k)))) } }
        else -> emptyList()
    }

    /**
     * Case-insensitive; null or unknown type names fall back to TEXT.
     */
    private fun type(t: String?): FieldType = when (t?.lowercase()) {
        "int", "integer", "long", "number", "double", "float" -> FieldType.NUMBER
        "boolean", "bool" -> FieldType.BOOL
        "duration", "ms" -> FieldType.DURATION
        "object", "json" -> FieldType.JSON
        "email", "address" -> FieldType.EMAIL
        "uri", "url" -> FieldType.URL
        "package" -> FieldType.PACKAGE
        "time" -> FieldType.TIME
        "choice", "select", "enum" -> FieldType.ENUM
        else -> FieldType.TEXT
    }

    /**
     * Case-insensitive; anything but safe or normal, including null, is SENSITIVE.
     */
    private fun sens(s: String?): Sensitivity = when (s?.lowercase()) {
        "safe" -> Sensitivity.SAFE
        "normal" -> Sensitivity.NORMAL
        else -> Sensitivity.SENSITIVE
    }

    /**
     * Returns the first alias holding a non-null primitive, even an empty string; numbers and
     * booleans come back as their text.
     */
    private fun str(o: JsonObject, vararg keys: String): String? =
        keys.firstNotNullOfOrNull { (o[it] as? JsonPrimitive)?.contentOrNull }

    /**
     * Only a primitive whose content is exactly true or false counts, quoted or not; anything else
     * is null.
     */
    private fun bool(o: JsonObject, k: String): Boolean? = (o[k] as? JsonPrimitive)?.booleanOrNull

    /** Lenient on unknown keys and syntax. */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
}
