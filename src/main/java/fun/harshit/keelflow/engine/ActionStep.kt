/*
 * A Step that calls a provider's action with string args and can store its result in resultVar;
 * defaults are OnError.STOP, no retries, 1000 ms backoff and 30 000 ms timeout.
 */
package `fun`.harshit.keelflow.engine

data class ActionStep(
    override val id: String,
    override val label: String = "",
    override val guard: Condition? = null,
    val provider: String,
    val action: String,
    val args: Map<String, String> = emptyMap(),
    val resultVar: String = "",
    val onError: OnError = OnError.STOP,
    val retries: Int = 0,
    val backoffMs: Long = 1000L,
    val timeoutMs: Long = 30_000L
) : Step()
