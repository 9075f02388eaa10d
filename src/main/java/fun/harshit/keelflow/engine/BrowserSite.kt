package `fun`.harshit.keelflow.engine

/**
 * One Browser site entry. [id] is the site's stable key, [label] its display
 * name and [origin] its origin.
 */
data class BrowserSite(
    val id: String,
    val label: String,
    val origin: String = "",
)
