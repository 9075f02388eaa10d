/*
 * Declares two geofence triggers, arriving at and leaving a place, which flows can be configured
 * with. Any action request is answered with the same refusal, whatever the action name or
 * arguments.
 */
package `fun`.harshit.keelflow.providers

import `fun`.harshit.keelflow.engine.ActionResult
import `fun`.harshit.keelflow.engine.FieldType
import `fun`.harshit.keelflow.engine.FlowProvider
import `fun`.harshit.keelflow.engine.ProviderDescription

// Geofence enter/exit triggers. This build ships without a location library, so the
// provider only describes itself and refuses to act.
object LocationProvider : FlowProvider {
    override val id = "location"

    /**
     * Both triggers take the same parameters: lat and lon are required numbers, and radius is an
     * optional number in metres with 150 as its sample value. No actions are declared.
     */
    override fun describe() = ProviderDescription(
        id = id,
        label = "Location",
        triggers = listOf(
            trig("geofence_enter", "Arrive at a place",
                params = listOf(f("lat", type = FieldType.NUMBER, required = true), f("lon", type = FieldType.NUMBER, required = true),
                    f("radius", "Radius (m)", FieldType.NUMBER, sample = "150"))),
            trig("geofence_exit", "Leave a place",
                params = listOf(f("lat", type = FieldType.NUMBER, required = true), f("lon", type = FieldType.NUMBER, required = true),
                    f("radius", "Radius (m)", FieldType.NUMBER, sample = "150"))),
        ),
    )

    override suspend fun invoke(action: String, args: Map<String, String>): ActionResult =
        fail("Location is not available in this build")

    /**
     * This fixed text explains why the provider cannot run.
     */
    override fun unavailableReason() =
        "Geofencing needs the Google Play services location library, which is not part of this build"
}
