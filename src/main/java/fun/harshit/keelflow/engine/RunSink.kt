package `fun`.harshit.keelflow.engine

/** Destination for finished runs and suspended (waiting) runs. */
interface RunSink {
    fun record(run: RunRecord)

    /**
     * Persists a suspended run's full resume state, later listed by waiting().
     */
    fun saveWaiting(state: RunState)

    fun removeWaiting(runId: String)

    fun waiting(): List<RunState>
}
