package `fun`.harshit.keelflow.engine

/**
 * A Browser task. [steps] is a per-step timeline; when the agent pauses for the
 * human, [awaiting] says why and [url] / [approvalId] point at what needs the
 * human; [result] is the final answer once DONE; [error] the reason a job FAILED.
 */
data class BrowserJob(
    val id: String,
    val site: String = "",
    val task: String = "",
    val status: JobStatus = JobStatus.UNKNOWN,
    val result: String = "",
    val error: String = "",
    val awaiting: AwaitType = AwaitType.NONE,
    val summary: String = "",
    val why: String = "",
    val url: String = "",
    val approvalId: String = "",
    val steps: List<String> = emptyList(),
    val createdAt: Long = 0L,
)
