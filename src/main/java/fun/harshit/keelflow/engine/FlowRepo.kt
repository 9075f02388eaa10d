package `fun`.harshit.keelflow.engine

/**
 * Store port for flows.
 */
interface FlowRepo {
    fun flows(): List<Flow>
    /**
     * Whether saving replaces an existing flow is left to implementations.
     */
    fun save(f: Flow)
}
