package `fun`.harshit.keelflow.engine

/**
 * Result of rendering with detected placeholders.
 */
data class Rendered(
    val text: String,
    val missing: List<String>,
    val warnings: List<String> = emptyList(),
)
