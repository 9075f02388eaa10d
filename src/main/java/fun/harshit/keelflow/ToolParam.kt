package `fun`.harshit.keelflow

/** One tool parameter: its name, type, description and whether it is required. */
class ToolParam(
    val name: String,
    val type: String,
    val desc: String,
    val required: Boolean = false,
)
