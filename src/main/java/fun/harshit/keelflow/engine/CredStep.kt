package `fun`.harshit.keelflow.engine

/**
 * How a Credential step moves: [open] goes from [HINT] to [IN_VAULT], resuming from
 * the vault goes to [RETRYING], and [done] always leads back to [HINT].
 */
enum class CredStep {
    HINT, IN_VAULT, RETRYING;

    /**
     * Opening again while in the vault or retrying keeps the current step.
     */
    fun open(): CredStep = if (this == HINT) IN_VAULT else this

    /** Coming back from the vault means one more try; from any other state nothing changes. */
    fun onResume(): CredStep = if (this == IN_VAULT) RETRYING else this

    /** Always back to HINT, whatever the step was: the next secret opens in HINT. */
    fun done(): CredStep = HINT
}
