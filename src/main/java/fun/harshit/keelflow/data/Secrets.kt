/*
 * Secrets keeps one random token per flow in a private preferences file, under a key that combines
 * the "flow." prefix with the flow id; each token can be created, read or removed.
 */
package `fun`.harshit.keelflow.data

import android.app.Application
import android.content.Context
import android.util.Base64
import java.security.SecureRandom

/**
 * Per-flow tokens that an external.fire event must present. Kept in app-private preferences,
 * apart from the database, so they never reach the log or a backup.
 */
class Secrets(app: Application) {

    private val prefs = app.getSharedPreferences("secrets", Context.MODE_PRIVATE)
    private val random = SecureRandom()

    /**
     * Null when no token was ever made for this flow, or after clearFlow.
     */
    fun flowToken(flowId: String): String? = prefs.getString("flow.$flowId", null)

    /** Replaces any earlier token of the flow with 32 random bytes in URL-safe Base64. */
    fun newFlowToken(flowId: String): String {
        val bytes = ByteArray(32).also { random.nextBytes(it) }
        // 32 bytes come out as 43 characters, because there is no padding and no line break.
        val token = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        // commit writes to disk synchronously, so the token is already stored when it is returned.
        prefs.edit().putString("flow.$flowId", token).commit()
        return token
    }

    fun clearFlow(flowId: String) {
        prefs.edit().remove("flow.$flowId").commit()
    }
}
