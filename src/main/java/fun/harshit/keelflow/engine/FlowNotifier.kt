package `fun`.harshit.keelflow.engine

/** Port for the "flow tripped" user alert. */
interface FlowNotifier {
    /**
     * The engine supplies only the flow and reason; presentation is left to implementations.
     */
    fun tripped(flow: Flow, reason: String)
}
