package `fun`.harshit.keelflow.engine

/**
 * Step data holding a provider, a name, an optional filter Condition and a required timeoutMs;
 * guard defaults to null.
 */
data class WaitStep(
    override val id: String,
    override val label: String = "",
    override val guard: Condition? = null,
    val provider: String,
    val name: String,
    val filter: Condition? = null,
    val timeoutMs: Long,
) : Step()
