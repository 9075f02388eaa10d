package `fun`.harshit.keelflow.engine

/** A pause; `ms` is a template string, so the delay can come from flow data. */
data class DelayStep(
    override val id: String, override val label: String = "", override val guard: Condition? = null,
    val ms: String,
) : Step()
