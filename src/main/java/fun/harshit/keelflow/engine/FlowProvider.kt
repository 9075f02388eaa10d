package `fun`.harshit.keelflow.engine

/**
 * A block provider: describes itself and invokes actions.
 */
interface FlowProvider {
    /**
     * Providers count as available unless they override unavailableReason.
     */
    val id: String
    fun describe(): ProviderDescription

    /**
     * Non-null when this provider cannot currently run; the text says why.
     */
    fun unavailableReason(): String? = null

    /**
     * Invokes [action] with [args] and returns its result.
     */
    suspend fun invoke(action: String, args: Map<String, String>): ActionResult
}
