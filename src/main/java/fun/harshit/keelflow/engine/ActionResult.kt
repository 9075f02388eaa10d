/*
 * Outcome of one action: success flag, named string outputs, message and retryable flag.
 */
package `fun`.harshit.keelflow.engine

data class ActionResult(
    val ok: Boolean,
    val outputs: Map<String, String> = emptyMap(),
    val message: String = "",
    val retryable: Boolean = false
)
