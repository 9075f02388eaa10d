package `fun`.harshit.keelflow.engine

/** A thing that happened. */
data class TriggerEvent(
    val provider: String,
    val name: String,
    val fields: Map<String, String> = emptyMap(),
    val atMs: Long = 0L,
    val origin: Origin = Origin.LOCAL,
    val targetFlowId: String? = null,  // the flow this event is directed at, if any
    val chain: List<String> = emptyList(),
    val dedupeKey: String? = null,
    val simulated: Boolean = false,
)
