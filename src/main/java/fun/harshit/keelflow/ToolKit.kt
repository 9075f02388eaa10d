/*
 * Turns a tool name plus a JSON argument string into a bounded text answer. dispatch looks up the
 * tool, parses the arguments with parseArgs, checks required parameters, runs the tool and passes
 * its output through cap. Failures come back as short messages rather than exceptions, except
 * cancellation, which is rethrown. The str, int, long, bool and strList readers accept loosely
 * typed values, so string-encoded numbers and flags still work. describe renders the tool list as
 * JSON, and problems reports inconsistencies across a tool set.
 */
package `fun`.harshit.keelflow

import android.content.Context
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * Shared helpers for tools: argument parsing, result capping, schema description, dispatch and checks.
 */
object ToolKit {

    // Truncate a tool result so it stays within a bounded length.
    const val MAX = 4_000

    /**
     * Keeps max-20 characters and then appends a 15-character marker, so a 5,000-character string
     * with max 4,000 ends up at no more than 3,995 characters; max must be at least 20.
     */
    fun cap(s: String, max: Int = MAX) =
        if (s.length > max) s.take(max - 20).trimEnd() + "\n...(truncated)" else s

    // Join up to [limit] rendered lines, noting any overflow.
    fun <T> capList(items: List<T>, limit: Int, line: (T) -> String): String {
        val body = items.take(limit).joinToString("\n", transform = line)
        // For example, 7 items with limit 5 give 5 lines followed by "...and 2 more".
        val more = if (items.size > limit) "\n...and ${items.size - limit} more" else ""
        return body + more
    }

    // Returns null when the args are not a JSON object or fail to parse, so the caller can answer instead of crashing.
    fun parseArgs(json: String?): JsonObject? = runCatching {
        // Null or blank input is treated as "{}" and yields an empty object; a JSON array or
        // primitive yields null through the safe cast.
        Json.parseToJsonElement(json?.ifBlank { null } ?: "{}") as? JsonObject
    }.getOrNull()

    fun str(a: JsonObject, k: String): String? = (a[k] as? JsonPrimitive)?.contentOrNull?.trim()?.ifEmpty { null }
    fun int(a: JsonObject, k: String): Int? = (a[k] as? JsonPrimitive)?.let {
        // Falls back to parsing the string content, so both 42 and "42" give 42, while "4.5" gives
        // null.
        it.intOrNull ?: it.contentOrNull?.trim()?.toIntOrNull()
    }
    fun long(a: JsonObject, k: String): Long? = (a[k] as? JsonPrimitive)?.let {
        it.longOrNull ?: it.contentOrNull?.trim()?.toLongOrNull()
    }

    fun bool(a: JsonObject, k: String): Boolean? {
        val p = a[k] as? JsonPrimitive ?: return null
        // A real JSON boolean wins; otherwise words like "Yes" or "0" are mapped
        // case-insensitively.
        p.booleanOrNull?.let { return it }
        return p.contentOrNull?.trim()?.lowercase()?.let {
            when (it) {
                "true", "1", "yes", "on" -> true
                "false", "0", "no", "off" -> false
                else -> null
            }
        }
    }
    /**
     * Accepts an array or a comma-separated string, so "a, b,,c" becomes [a, b, c]; blank entries
     * and non-primitive array items are dropped.
     */
    fun strList(a: JsonObject, k: String): List<String> = when (val e = a[k]) {
        is JsonArray -> e.mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.trim()?.ifEmpty { null } }
        is JsonPrimitive -> e.contentOrNull?.split(',')?.map { s -> s.trim() }?.filter { s -> s.isNotEmpty() }.orEmpty()
        else -> emptyList()
    }

    fun describe(tools: List<Tool>): String = buildJsonArray {
        tools.forEach { tool ->
            add(buildJsonObject {
                put("name", tool.name)
                put("description", tool.desc)
                put("params", buildJsonObject {
                    tool.params.forEach { p ->
                        put(p.name, buildJsonObject {
                            put("type", p.type); put("description", p.desc); put("required", p.required)
                        })
                    }
                })
                put("sensitivity", tool.sens)
            })
        }
    }.toString()

    // Look up, validate, and run one tool by name, taking JSON args.
    fun dispatch(tools: List<Tool>, ctx: Context?, name: String, argsJson: String?): String {
        val tool = tools.find { it.name == name }
            ?: return "Unknown tool $name. Available: ${tools.joinToString(", ") { it.name }}."
        // Checks run in order: the name first, then the arguments, then the context.
        val a = parseArgs(argsJson) ?: return "args must be a JSON object."
        val c = ctx ?: return "The app is not ready."
        // Any present value, even a blank string or JSON null, passes the second check, so only a
        // missing key triggers this message.
        tool.params.forEach { p -> if (p.required && str(a, p.name) == null && a[p.name] == null) return "${p.name} is required." }
        return try {
            cap(tool.run(c, a))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it propagates instead of being turned into a text
            // answer.
            throw e
        } catch (e: Exception) {
            // Error messages are kept to 200 characters.
            e.message?.take(200) ?: "The tool failed."
        }
    }

    // Checks name uniqueness, recognized sensitivity/type values, and description length.
    fun problems(tools: List<Tool>): List<String> = buildList {
        val names = tools.map { it.name }
        // For example, names [a, b, a] give a set of size 2 against a list of size 3.
        if (names.toSet().size != names.size) add("duplicate names")
        for (tool in tools) {
            if (tool.sens !in listOf(READ, WRITE, SENSITIVE)) add("${tool.name}: bad sensitivity")
            // A description must be non-blank and at most 200 characters long.
            if (tool.desc.isBlank() || tool.desc.length > 200) add("${tool.name}: description length")
            for (p in tool.params) if (p.type !in listOf("string", "number", "integer", "boolean", "array", "object")) add("${tool.name}.${p.name}: bad type")
        }
    }
}
