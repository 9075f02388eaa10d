package `fun`.harshit.keelflow.engine

/** Sliding window counter per key. */
class RateLimiter(private val clock: EngineClock) {
    private val hits = HashMap<String, ArrayDeque<Long>>()

    private fun prune(key: String, windowMs: Long): ArrayDeque<Long> {
        // Even a read creates an entry for the key; only clear() removes keys.
        val q = hits.getOrPut(key) { ArrayDeque() }
        val cutoff = clock.nowMs() - windowMs
        // A hit exactly windowMs old expires: with a 1000 ms window at 5000, a hit at 4000 is
        // removed.
        while (q.isNotEmpty() && q.first() <= cutoff) q.removeFirst()
        return q
    }

    /** True allowed. False when the limit is reached. Not recorded. */
    fun allowed(key: String, limit: Int, windowMs: Long): Boolean =
        count(key, windowMs) < limit

    /** Attempt to take a slot and return whether allowed, recording it on success. */
    fun tryAcquire(key: String, limit: Int, windowMs: Long): Boolean {
        val q = prune(key, windowMs)
        // A limit of zero or less always refuses.
        if (q.size >= limit) return false
        q.addLast(clock.nowMs()); return true
    }

    fun count(key: String, windowMs: Long): Int = prune(key, windowMs).size

    /** Resets counters. */
    fun clear() = hits.clear()
}
