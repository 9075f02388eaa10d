package `fun`.harshit.keelflow.engine

/** A control exposed for a job at its current status. */
enum class JobAction {
    /**
     * JobRules.actions returns a set of these. It is empty for a terminal job.
     */
    APPROVE_DENY, OPEN_VAULT, ADD_CREDENTIAL, RETRY_LOGIN, TAKE_CONTROL, CANCEL, LIVE_VIEW,
}
