package `fun`.harshit.keelflow.engine

/**
 * The dashboard's control as a state machine: each transition returns the next state,
 * and a transition that does not apply to the current state leaves it unchanged.
 */
sealed class Control {
    /** Not in control. */
    object Idle : Control()
    /** Waiting for a takeover link. */
    object Starting : Control()
    /** We hold the browser session. */
    data class Active(val url: String) : Control()
    /** Letting go. Reached only from a live state: [release] from Idle does nothing. */
    object Releasing : Control()
    /** The last takeover did not work. */
    data class Failed(val message: String) : Control()

    /** Begin a take. Only from a state where taking makes sense. */
    fun begin(): Control = when (this) {
        is Idle, is Failed -> Starting
        is Starting, is Active, is Releasing -> this
    }

    /**
     * Only Starting accepts a result; a failure without a message gets a fixed text.
     */
    fun onTakeover(r: Result<Takeover>): Control = when {
        this !is Starting -> this // a stale callback must not move us
        r.isFailure -> Failed(r.exceptionOrNull()!!.message ?: "Could not take control")
        else -> {
            // Cannot throw here, because failures were handled above.
            val link = r.getOrThrow()
            // Only a link on the allowed host becomes Active.
            if (TakeoverGuard.allowed(link.url)) Active(link.url)
            else Failed("The server returned a link that is not on ${TakeoverGuard.HOST}")
        }
    }

    /**
     * Releasing from Starting abandons a pending take; its late result is then ignored, since the
     * state is no longer Starting.
     */
    fun release(): Control = if (this is Active || this is Starting) Releasing else this

    /** Release finished. */
    fun released(): Control = if (this is Releasing) Idle else this
}
