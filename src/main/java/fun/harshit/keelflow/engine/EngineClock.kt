package `fun`.harshit.keelflow.engine

/**
 * The engine's source of time.
 */
interface EngineClock {
    /** Current time in milliseconds. */
    fun nowMs(): Long

    /** Suspends for [ms] milliseconds. */
    suspend fun sleep(ms: Long)
}
