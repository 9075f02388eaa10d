/*
 * Lists inbound firing as a provider, so it shows up next to the others with one trigger, "fire",
 * and no actions. The help text names two ways in, a deep link carrying the flow id and secret
 * token or a broadcast under the suite permission, and passed variables become event fields.
 */
package `fun`.harshit.keelflow.providers

import `fun`.harshit.keelflow.engine.FlowProvider
import `fun`.harshit.keelflow.engine.ProviderDescription

/** The inbound side, listed as a provider: flows fired from outside the app. */
object ExternalTriggerProvider : FlowProvider {
    override val id = "external"
    override fun describe() = ProviderDescription(
        id, "External trigger", triggers = listOf(
            trig(
                "fire", "Fired from outside",
                "keelflow://fire?flow=<id>&token=<secret>, or a broadcast guarded by the suite " +
                    "permission. Needs the flow's secret token. Variables passed become {{event.*}}.",
                fields = listOf(f("any", "Any variable you pass")),
            ),
        ),
    )
    /**
     * describe lists no actions, so every action name gets this same failure.
     */
    override suspend fun invoke(action: String, args: Map<String, String>) = fail("No actions")
}
