package `fun`.harshit.keelflow.engine

import java.net.URI
import java.net.URLDecoder

/**
 * Fire deep link `keelflow://fire` carrying the `flow` and `token` query parameters.
 */
data class FireLink(val flowId: String, val token: String) {
    companion object {
        fun parse(uri: String): FireLink? {
            val parsed = runCatching { URI(uri) }.getOrNull() ?: return null
            if (parsed.scheme != "keelflow" || parsed.host != "fire") return null
            val query = parsed.rawQuery ?: return null
            // A pair without '=' is dropped, and "a=b=c" yields key "a" with value "b=c"; only
            // values are decoded, and a repeated key keeps its last value.
            val params = query.split('&').mapNotNull { pair ->
                pair.split('=', limit = 2).takeIf { it.size == 2 }
                    ?.let { it[0] to URLDecoder.decode(it[1], "UTF-8") }
            }.toMap()
            val flow = params["flow"]?.takeIf { it.isNotBlank() } ?: return null
            val token = params["token"]?.takeIf { it.isNotBlank() } ?: return null
            return FireLink(flow, token)
        }
    }
}
