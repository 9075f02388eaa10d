package `fun`.harshit.keelflow.engine

/** An event received from the server events channel. */
data class ServerEvent(
    val id: String,
    val trigger: String,
    val fields: Map<String, String>,
    val atMs: Long,
    /** Name of the watch that produced this event. Empty when the response
     *  didn't name one. */
    val watch: String = "",
)
