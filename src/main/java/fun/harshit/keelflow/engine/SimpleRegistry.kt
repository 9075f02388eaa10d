/*
 * ProviderRegistry over a fixed list; lookup returns the first matching id, or null.
 */
package `fun`.harshit.keelflow.engine

class SimpleRegistry(private val list: List<FlowProvider>) : ProviderRegistry {
    override fun all(): List<FlowProvider> = list
    override fun provider(id: String): FlowProvider? = list.firstOrNull { it.id == id }
}
