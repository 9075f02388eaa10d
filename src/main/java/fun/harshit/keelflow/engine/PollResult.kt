/*
 * One long-poll batch: events to dispatch in order, and a server cursor to ack afterwards.
 */
package `fun`.harshit.keelflow.engine

data class PollResult(
    val events: List<ServerEvent>,
    val cursor: String?,
)
