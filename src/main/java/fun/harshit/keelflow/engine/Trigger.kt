package `fun`.harshit.keelflow.engine

/** A trigger: what starts the run plus params and an optional structured filter. */
data class Trigger(
    val provider: String,
    val name: String,
    val params: Map<String, String> = emptyMap(),
    val filter: Condition? = null,
    /** The cadence this trigger fires on, if any. */
    val schedule: Schedule? = null,
)
