package `fun`.harshit.keelflow.engine

/** An approver that denies every request. */
object DenyAll : Approver {
    /**
     * Ignores timeoutMs and answers at once, without waiting.
     */
    override suspend fun approve(flowName: String, summary: String, timeoutMs: Long) = false
}
