package `fun`.harshit.keelflow.engine

/** Lookup of the available providers. */
interface ProviderRegistry {
    fun all(): List<FlowProvider>

    /**
     * Returns null for an unknown id, so callers must handle a missing provider.
     */
    fun provider(id: String): FlowProvider?
}
