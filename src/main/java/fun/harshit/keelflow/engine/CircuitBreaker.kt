package `fun`.harshit.keelflow.engine

import java.util.HashMap

/**
 * Consecutive-failure breaker: [failure] returns true once a flow has failed
 * [threshold] times in a row; [success] resets. A successful fire clears the
 * count, so only a genuinely stuck flow trips.
 */
class CircuitBreaker(private val threshold: () -> Int) {
    /**
     * Counts are kept per flow id and grow without bound; they drop only through success or reset.
     */
    private val fails = HashMap<String, Int>()

    /** Record a failure; returns true once the threshold is reached. */
    fun failure(flowId: String): Boolean {
        val n = (fails[flowId] ?: 0) + 1
        fails[flowId] = n
        // threshold is read on every call, so a changed limit applies at once, and every failure
        // past it also returns true.
        return n >= threshold()
    }

    fun success(flowId: String) { fails.remove(flowId) }
    fun failures(flowId: String): Int = fails[flowId] ?: 0
    fun reset(flowId: String) { fails.remove(flowId) }
}
