/*
 * Checks an action's arguments against SafetyConfig and returns the first failure as a message, or
 * null when all fields pass. Only fields of kind recipient, host or package are checked, and blank
 * values are skipped. hostOf adds an https scheme when none is given, so bare host names also
 * parse.
 */
package `fun`.harshit.keelflow.engine

import java.net.URI

object Allowlists {
    fun check(spec: ActionSpec, args: Map<String, String>, cfg: SafetyConfig): String? {
        for (f in spec.fields) {
            val v = args[f.name]?.trim().orEmpty()
            if (v.isEmpty()) continue
            when (f.kind) {
                "recipient"  -> {
                    val rs = v.split(',', ';', ' ', '\n').map { it.trim() }.filter { it.isNotEmpty() }
                    if (rs.size > cfg.maxRecipients)
                        return "More than ${cfg.maxRecipients} recipients"
                    if (cfg.recipients.isNotEmpty()) {
                        // Entries starting with "@" allow a whole domain
                        val bad = rs.firstOrNull { r -> cfg.recipients.none { r.equals(it, ignoreCase = true) || (it.startsWith("@") && r.lowercase().endsWith(it.lowercase())) } }
                        if (bad != null) return "Recipient $bad is not in the allowlist"
                    }
                }
                "host"       -> {
                    val h = hostOf(v) ?: return "Not a valid URL: ${Redact.scrub(v).take(60)}"
                    // Unlike recipients and packages, an empty host list rejects every host; a
                    // listed domain also admits subdomains, so example.com admits api.example.com
                    // but not badexample.com.
                    if (cfg.httpHosts.none { val d = it.lowercase(); h == d || h.endsWith(".$d") })
                        return "Host $h is not in the allowlist"
                }
                "package"    -> if (cfg.packages.isNotEmpty() && cfg.packages.none { it.equals(v, ignoreCase = true) })
                    return "Package $v is not in the allowlist"
            }
        }
        return null
    }

    fun hostOf(url: String): String? = runCatching {
        val u = if (url.contains("://")) URI(url) else URI("https://$url")
        // A parse error or a missing or blank host yields null, which check reports as an invalid
        // URL.
        u.host?.lowercase()?.takeIf { it.isNotBlank() }
    }.getOrNull()
}
