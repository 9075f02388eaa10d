/*
 * Holds one run of a flow: its trigger, mode, status, start and finish times, per-step records and
 * error text.
 */
package `fun`.harshit.keelflow.engine

data class RunRecord(
    val id: String,
    val flowId: String,
    val flowName: String,
    val trigger: String,
    val mode: RunMode,
    val status: RunStatus,
    val startedAt: Long,
    val finishedAt: Long,
    val steps: List<StepRecord> = emptyList(),
    val error: String = "",
    val simulated: Boolean = false,
)
