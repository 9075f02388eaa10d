package `fun`.harshit.keelflow.runtime

import `fun`.harshit.keelflow.engine.EngineClock
import kotlinx.coroutines.delay

/** Real clock for the Android runtime. */
object SystemClock : EngineClock {
    override fun nowMs() = System.currentTimeMillis()
    /**
     * Suspends without blocking the thread and can be cancelled.
     */
    override suspend fun sleep(ms: Long) = delay(ms)
}
