package `fun`.harshit.keelflow.engine

/**
 * A *recent* set, not a permanent one: a key counts as a duplicate only while it was
 * marked less than the given window ago.
 */
class Deduper(private val clock: EngineClock) {
    // Key to the time it was last marked.
    private val seen = HashMap<String, Long>()

    fun isDuplicate(key: String, windowMs: Long): Boolean {
        val at = seen[key] ?: return false
        // A key marked exactly windowMs ago no longer counts as a duplicate.
        return clock.nowMs() - at < windowMs
    }

    fun mark(key: String) {
        seen[key] = clock.nowMs()
        // Past 2000 entries, forget everything older than a day.
        if (seen.size > 2000) {
            val cutoff = clock.nowMs() - 24 * 60 * 60_000L
            // If every entry is under a day old, nothing is removed and the map keeps growing.
            seen.entries.removeAll { it.value < cutoff }
        }
    }
}
