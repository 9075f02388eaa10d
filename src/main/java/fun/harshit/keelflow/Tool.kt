package `fun`.harshit.keelflow

import kotlinx.serialization.json.JsonObject

/**
 * One callable tool: a name, a description, its sensitivity, typed params, and the call.
 */
class Tool(
    val name: String,
    val desc: String,
    val sens: String,
    val params: List<ToolParam> = emptyList(),
    val run: (app: Any, a: JsonObject) -> String,
)
