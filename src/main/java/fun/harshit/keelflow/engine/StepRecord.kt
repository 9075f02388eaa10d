/*
 * Outcome of one step: status, detail, duration in milliseconds and attempt count.
 */
package `fun`.harshit.keelflow.engine

data class StepRecord(
    val stepId: String,
    val label: String,
    val status: StepStatus,
    val detail: String = "",
    val durationMs: Long = 0,
    val attempts: Int = 0,
)
