package `fun`.harshit.keelflow.engine

import java.util.concurrent.CancellationException

/**
 * The server-mode poll loop. It long-polls the server for events and hands each one to
 * [dispatch]. The cursor advances after each dispatched event, and the batch cursor is acked
 * once the whole batch has been dispatched. A failed poll backs off and tries again.
 *
 * It is coroutine- and clock-driven.
 */
class PollLoop(
    private val client: ServerEventClient,
    private val cursors: CursorStore,
    private val clock: EngineClock,
    /** Checked between each step and before dispatching; returns false to stop the loop. */
    private val shouldRun: () -> Boolean,
    /** Receives each server event as a trigger. */
    private val dispatch: suspend (TriggerEvent) -> Unit,
    private val waitSec: Int = 25,
) {
    /** Consecutive failures since the last successful poll; drives [backoffMs]. */
    var failures: Int = 0
        private set

    var lastError: String? = null
        private set

    /**
     * Run until [shouldRun] is false or [maxIterations] steps elapse. Returns after stopping.
     */
    suspend fun loop(maxIterations: Int = Int.MAX_VALUE) {
        var iterations = 0
        // Failed steps count toward maxIterations too.
        while (iterations < maxIterations && shouldRun()) {
            iterations++
            val startedAt = clock.nowMs()
            try {
                val dispatched = step()
                failures = 0
                lastError = null
                // An empty poll that returned quickly pauses before the next request.
                if (dispatched == 0 && clock.nowMs() - startedAt < EMPTY_POLL_MIN_DURATION_MS) {
                    clock.sleep(EMPTY_POLL_RETRY_MS)
                }
            } catch (e: CancellationException) {
                // Rethrown first so coroutine cancellation ends the loop instead of being counted
                // as a failed poll and retried.
                throw e
            } catch (e: Exception) {
                failures++
                lastError = e.message ?: e.javaClass.simpleName
                val wait = backoffMs(failures)
                clock.sleep(wait)
                // loop continues; next iteration tries again after the backoff
            }
        }
    }

    /**
     * One poll cycle. Returns the number of events in the batch, or 0 if [shouldRun] turned
     * false mid-batch. Order:
     *  1. dispatch each event, advancing the stored cursor to its id after each;
     *  2. after the whole batch is dispatched, ack the server cursor, then store it as the
     *     cursor for the next poll.
     */
    suspend fun step(): Int {
        val cursor = cursors.cursor
        val result = client.poll(cursor, waitSec)
        var dispatched = 0
        for (envelope in result.events) {
            // Stopping mid-batch skips the ack; the stored cursor already points at the last
            // dispatched event, so the next poll resumes after it.
            if (!shouldRun()) return 0
            dispatch(ServerJson.toTriggerEvent(envelope, clock.nowMs()))
            // Stored only after dispatch returns, so if dispatch throws, that event is polled
            // again.
            cursors.cursor = envelope.id
            dispatched++
        }
        // Ack the server cursor only after the whole batch is dispatched.
        result.cursor?.let { serverCursor ->
            if (result.events.isNotEmpty()) {
                client.ack(serverCursor)
                // only now advance the poll cursor to the acked position.
                cursors.cursor = serverCursor
            }
        }
        return dispatched
    }

    /**
     * backoffMs(1) = 5 s, backoffMs(3) = 20 s, backoffMs(7) = 320 s, capped to 300 s; failures of
     * 0 or less also give 5 s.
     */
    companion object {
        private const val EMPTY_POLL_MIN_DURATION_MS = 2_000L
        private const val EMPTY_POLL_RETRY_MS = 3_000L

        /** Exponential backoff: 5s * 2^(failures-1), capped at 5 min. */
        fun backoffMs(failures: Int): Long = minOf(5_000L shl (failures - 1).coerceIn(0, 6), 300_000L)
    }
}
