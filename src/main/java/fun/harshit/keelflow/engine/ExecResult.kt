package `fun`.harshit.keelflow.engine

/** Outcome of one run attempt, with the run state when the run was suspended. */
data class ExecResult(val record: RunRecord, val suspended: RunState? = null)
