package `fun`.harshit.keelflow.engine

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

/** The external capability provider's JSON result -> [ActionResult]. */
object ExternalResult {

    fun parse(text: String?): ActionResult {
        val obj = runCatching { Json.parseToJsonElement(text ?: "") }
            .getOrNull() as? JsonObject
            ?: return ActionResult(false, message = "Provider returned no valid JSON")
        val outputs = mutableMapOf<String, String>()
        ServerJson.flatten("", obj["outputs"] ?: obj["result"], outputs)
        (obj["runId"] as? JsonPrimitive)?.contentOrNull?.let { outputs["runId"] = it }
        (obj["status"] as? JsonPrimitive)?.contentOrNull?.let { outputs["status"] = it }
        val ok = (obj["ok"] as? JsonPrimitive)?.booleanOrNull ?: false
        val error = (obj["message"] as? JsonPrimitive)?.contentOrNull
            ?: (obj["error"] as? JsonPrimitive)?.contentOrNull ?: ""
        val retryable = (obj["retryable"] as? JsonPrimitive)?.booleanOrNull ?: false
        return ActionResult(ok = ok, outputs = outputs, message = error, retryable = retryable)
    }

    /**
     * Map a response to flow-variable bindings: its `vars` object (or the whole
     * object when there is none), flattened to string leaves. Empty when the text
     * is not a JSON object.
     */
    fun parseVars(text: String?): Map<String, String> {
        val obj = runCatching { Json.parseToJsonElement(text ?: "") }
            .getOrNull() as? JsonObject ?: return emptyMap()
        val vars = (obj["vars"] as? JsonObject) ?: obj
        val flat = mutableMapOf<String, String>()
        ServerJson.flatten("", vars, flat)
        // Keys matching the pattern and not secret (or `token`), at most 30 entries,
        // values capped at 2000 characters.
        return flat.filterKeys { Regex("[A-Za-z0-9_.]{1,64}").matches(it) && !Redact.isSecretKey(it) || it == "token" }
            .entries.take(30).associate { it.key to it.value.take(2000) }
    }
}
