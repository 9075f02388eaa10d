package `fun`.harshit.keelflow.engine

/** Client for the server events channel. */
interface ServerEventClient {
    /** Acknowledges events up to the given cursor. */
    suspend fun ack(cursor: String)

    /** Polls for events after the given cursor, waiting up to [waitSec] seconds. */
    suspend fun poll(after: String?, waitSec: Int): PollResult
}
