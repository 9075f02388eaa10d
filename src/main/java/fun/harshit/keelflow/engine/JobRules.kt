package `fun`.harshit.keelflow.engine

/**
 * Pure browser-job rules: action visibility, ordering and trigger names. Nothing here touches
 * `android.*`, IO, or threads; deterministic in its input.
 */
object JobRules {
    /** The controls shown for a job at this [BrowserJob.status]. */
    fun actions(j: BrowserJob): Set<JobAction> {
        // DONE, FAILED and CANCELLED jobs get no controls at all.
        if (j.status.terminal) return emptySet()
        val actions = mutableSetOf(JobAction.CANCEL, JobAction.LIVE_VIEW, JobAction.TAKE_CONTROL)
        // The awaiting value is consulted only in these two statuses. Otherwise just the three
        // base controls are shown.
        if (j.status == JobStatus.AWAITING_APPROVAL || j.status == JobStatus.NEEDS_HUMAN) {
            when (j.awaiting) {
                AwaitType.APPROVAL -> actions += JobAction.APPROVE_DENY
                AwaitType.VAULT -> actions += JobAction.OPEN_VAULT
                // A missing credential offers two controls: adding one and retrying the login.
                AwaitType.CREDENTIAL_MISSING -> {
                    actions += JobAction.ADD_CREDENTIAL
                    actions += JobAction.RETRY_LOGIN
                }
                else -> Unit
            }
        }
        return actions
    }

    /** Active jobs first, then newest first. */
    fun order(l: List<BrowserJob>): List<BrowserJob> =
        l.sortedWith(compareBy<BrowserJob> { it.status.terminal }.thenByDescending { it.createdAt })

    /** The job event names. */
    val EVENTS = listOf(
        "browse-done",
        "browse-failed",
        "browse-needs_human",
        "browse-approval",
    )

    /** Strip a `jarvis/` or `jarvis:` prefix so only the bare trigger name remains. */
    fun triggerName(raw: String): String = raw.removePrefix("jarvis/").removePrefix("jarvis:")
}
