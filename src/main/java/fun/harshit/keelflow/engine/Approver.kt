package `fun`.harshit.keelflow.engine

/**
 * Suspends rather than blocking, so waiting for a decision frees the thread.
 */
interface Approver {
    /** Asks for approval of [summary] for the flow [flowName], waiting at most [timeoutMs]. */
    suspend fun approve(flowName: String, summary: String, timeoutMs: Long): Boolean
}
