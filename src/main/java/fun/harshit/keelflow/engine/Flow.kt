package `fun`.harshit.keelflow.engine

/**
 * A macro: a set of [triggers], an optional [guard] and the [steps] to run, together with its
 * run mode and rate-limiting settings.
 */
data class Flow(
    val id: String,
    val name: String,
    val enabled: Boolean = false,
    val mode: RunMode = RunMode.DRY,
    val triggers: List<Trigger> = emptyList(),
    /** Optional run-time guard; null when the flow has none. */
    val guard: Condition? = null,
    val steps: List<Step> = emptyList(),
    /** User variable values. */
    val vars: Map<String, String> = emptyMap(),
    val revision: Int = 1,
    val cooldownMs: Long = 0L,
    val dedupeKey: String = "",
    val dedupeWindowMs: Long = 0L,
    /** Rate guard: max runs per hour. */
    val maxRunsPerHour: Int = 30,
    val approvePerRun: Boolean = false,
    val liveConfirmedSig: String = "",
    val heavy: Boolean = false,
    /** User notes. */
    val notes: String = "",
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
)
