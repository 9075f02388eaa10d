package `fun`.harshit.keelflow.sync

import java.security.MessageDigest

/** Deterministic, bounded idempotency keys. */
object SyncKeys {
    fun key(app: String, device: String, kind: String, id: String, version: String, gen: Int = 0): String {
        // A positive gen appends ":r<gen>" so a resend gets a new key for the same version. Zero
        // or less leaves the first key unchanged.
        val base = "$app:$device:$kind:$id:$version" + if (gen > 0) ":r$gen" else ""
        // Fold long keys to the first 40 hex chars of their SHA-256. Short keys pass through unchanged.
        return if (base.length > 200) sha(base).take(40) else base
    }

    /** Stable content version: the first 12 hex chars of the content's SHA-256. */
    fun contentVersion(content: String): String = sha(content).take(12)

    /**
     * The "d" prefix keeps tombstone versions apart from content hashes.
     */
    fun tombstoneVersion(ts: Long): String = "d$ts"

    fun sha(s: String): String =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
