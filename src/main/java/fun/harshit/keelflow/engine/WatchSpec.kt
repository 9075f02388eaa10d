/*
 * Immutable watch configuration that also carries its counters; only dataPoint and condition are
 * required, and since every field is a val, fired, suppressed or lastError change only through
 * copy().
 */
package `fun`.harshit.keelflow.engine

/**
 * The default ttlSec of 604_800 seconds is seven days (7 × 86,400).
 */
data class WatchSpec(
    val id: String = "",
    val name: String = "",
    val dataPoint: String,
    val condition: String,
    val params: Map<String, String> = emptyMap(),
    val cooldownSec: Int = 60,
    val maxPerHour: Int = 120,
    val dedupeKey: String = "",
    val ttlSec: Int = 604_800,
    val pollEverySec: Int? = null,
    val enabled: Boolean = true,
    val disabledReason: String = "",
    val fired: Int = 0,
    val suppressed: Int = 0,
    val lastFiredAt: Long = 0L,
    val lastError: String = "",
)
