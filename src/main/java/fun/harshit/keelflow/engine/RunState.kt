package `fun`.harshit.keelflow.engine

/** Everything needed to resume a run after a wait. */
data class RunState(
    val runId: String,
    val flowId: String,
    val flowName: String,
    val flowRevision: Int,
    val pc: Int,
    val vars: Map<String, String>,
    val counters: Map<String, Int>,
    val opsDone: Int,
    val event: TriggerEvent,
    val mode: RunMode,
    val startedAt: Long,
    val waitProvider: String? = null,
    val waitName: String? = null,
    val waitFilter: Condition? = null,
    val resumeAtMs: Long,
    val steps: List<StepRecord> = emptyList(),
)
