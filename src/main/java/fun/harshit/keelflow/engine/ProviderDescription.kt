/*
 * Looks up a provider's triggers and actions by name with a linear scan.
 */
package `fun`.harshit.keelflow.engine

/** A provider's description: its identity, versions, triggers and actions. */
data class ProviderDescription(
    val id: String,
    val label: String = id,
    val version: Int = 1,
    val contract: Int = 1,
    val triggers: List<TriggerSpec> = emptyList(),
    val actions: List<ActionSpec> = emptyList(),
) {
    /**
     * When several actions share a name, the first one wins; returns null if none matches.
     */
    fun action(name: String): ActionSpec? = actions.firstOrNull { it.name == name }

    /**
     * Works the same way over triggers, so an empty list always yields null.
     */
    fun trigger(name: String): TriggerSpec? = triggers.firstOrNull { it.name == name }
}
