/*
 * Builds the sync status line from the enabled and token flags, the queue counts, the last upload
 * time and the backfill flag, joining the parts with " · ".
 */
package `fun`.harshit.keelflow.sync

/** The sync status line: queue counts, last upload and pending backfill. */
object SyncStatus {
    /**
     * Rounds down to whole units. For example, 5,400,000 ms is 5400 s, which is not under 90
     * minutes, so it shows "1h". Negative input shows "0s".
     */
    fun ago(ms: Long): String {
        val s = (ms / 1000).coerceAtLeast(0)
        return when {
            s < 90 -> "${s}s"
            s < 90 * 60 -> "${s / 60}m"
            s < 36 * 3600 -> "${s / 3600}h"
            else -> "${s / 86400}d"
        }
    }

    fun line(
        enabled: Boolean,
        hasToken: Boolean,
        queued: Int,
        sent: Long,
        failed: Long,
        lastUploadAt: Long,
        backfillPending: Boolean,
        now: Long,
    ): String {
        if (!enabled) return "Off. Nothing is sent."
        val parts = mutableListOf<String>()
        if (!hasToken) parts.add("Waiting for the server token (open Study Home once)")
        parts.add("$queued queued, $sent sent, $failed failed")
        // A zero or negative lastUploadAt means nothing has been uploaded yet.
        parts.add(if (lastUploadAt <= 0) "no upload yet" else "last upload ${ago(now - lastUploadAt)} ago")
        if (backfillPending) parts.add("sending existing data")
        return parts.joinToString(" · ")
    }
}
