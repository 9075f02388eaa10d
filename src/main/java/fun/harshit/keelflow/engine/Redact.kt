/*
 * map masks a value as "***" when its key is in extraSecret or matches secretKeys, and runs scrub
 * on every other value.
 */
package `fun`.harshit.keelflow.engine

/** Masks secret values in key/value maps and free text. */
object Redact {
    private val secretKeys = Regex(
        "(token|password|passwd|secret|authorization|api[_-]?key|apikey|cookie|bearer|credential)",
    )

    fun isSecretKey(k: String): Boolean = secretKeys.containsMatchIn(k.lowercase())

    fun map(m: Map<String, String>, extraSecret: Set<String> = emptySet()): Map<String, String> =
        m.mapValues { (k, v) ->
            if (k in extraSecret || isSecretKey(k)) "***" else scrub(v)
        }

    fun scrub(v: String): String {
        var r = v
        // Masks only the value, e.g. "token=abc&x=1" becomes "token=***&x=1".
        val paramRe = Regex("(?i)(token|secret|password|key)=([^&\\s]+)")
        r = paramRe.replace(r) { "${it.groupValues[1]}=***" }
        val bearerRe = Regex("(?i)bearer\\s+[A-Za-z0-9._\\-]+")
        r = bearerRe.replace(r, "Bearer ***")
        // Every scrubbed value is cut to at most 500 characters.
        return r.take(500)
    }
}
