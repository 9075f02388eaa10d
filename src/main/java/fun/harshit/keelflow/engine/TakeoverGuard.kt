package `fun`.harshit.keelflow.engine

import java.net.URLEncoder

object TakeoverGuard {
    const val HOST = "takeover.example"

    /**
     * Anchored; the /take/ segment allows only unreserved characters and percent escapes, and any
     * port must be 443.
     */
    private val page = Regex("^https://takeover\\.example(:443)?/take/[A-Za-z0-9_\\-.~%]+([/?#].*)?$")
    private val sub = Regex("^(https|wss)://takeover\\.example(:443)?(/.*)?$")

    /** True only for a /take/ page on HOST with no user info in the URL. */
    fun allowed(url: String?): Boolean = url != null && '@' !in url && page.containsMatchIn(url)

    /** True for https or wss URLs on HOST with no user info in the URL. */
    fun hostOk(url: String?): Boolean = url != null && '@' !in url && sub.containsMatchIn(url)

    /** Builds a keelvault link that adds the given origin. */
    fun vaultLink(origin: String): String =
        "keelvault://add?origin=" + URLEncoder.encode(origin, "UTF-8")
}
