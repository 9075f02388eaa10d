/*
 * Recomputes from enabled flows which event sources must be listened to and publishes the result
 * as one State snapshot. Readers see either the old or the new snapshot as a whole, because
 * refresh replaces the reference in a single write, and state changes only when refresh runs.
 */
package `fun`.harshit.keelflow.runtime

import `fun`.harshit.keelflow.engine.Trigger

/**
 * Derives which event sources currently need delivery, by scanning enabled flows' triggers.
 */
object Subs {
    /**
     * Volatile so that other threads see the newly assigned snapshot; it starts with every source
     * off.
     */
    @Volatile var state = State(emptySet(), false, emptySet(), false, emptySet())

    class State(
        val device: Set<String>,
        val server: Boolean,
        val notifPackages: Set<String>, // empty + notifAny=false => none
        val notifAny: Boolean,
        val batteryThresholds: Set<Int>,
    )

    fun refresh() {
        // The kill switch clears every source, so needsService turns false.
        if (Rt.config.killSwitch) {
            state = State(emptySet(), false, emptySet(), false, emptySet())
            return
        }
        val flows = Rt.db.flows().filter { it.enabled }
        val triggers: List<Trigger> = flows.flatMap { it.triggers }
        val notifTriggers = triggers.filter { it.provider == "notification" }
        // A notification trigger without "package" maps to "", which sets notifAny: packages ["a",
        // ""] give notifPackages {a} and notifAny true.
        val pkgs = notifTriggers.map { it.params["package"] ?: "" }
        state = State(
            device = triggers.filter { it.provider == "device" && it.name in LIVE }.map { it.name }.toSet(),
            server = triggers.any { it.provider == "server" },
            notifPackages = pkgs.filter { it.isNotBlank() }.toSet(),
            notifAny = pkgs.any { it.isBlank() },
            batteryThresholds = triggers.filter { it.provider == "device" && it.name == "battery_low" }
                .map { it.params["below"]?.toIntOrNull() ?: 15 }.toSet(),
        )
    }

    /**
     * Notification and battery-threshold needs alone do not require the service.
     */
    val needsService: Boolean get() = state.device.isNotEmpty() || state.server

    private val LIVE = setOf(
        "battery_changed", "battery_low", "charging_started", "charging_stopped",
        "screen_on", "screen_off", "user_present",
        "connectivity_changed", "wifi_connected", "wifi_disconnected",
        "vpn_connected", "vpn_disconnected", "bluetooth_connected", "bluetooth_disconnected",
        "headset_plugged", "headset_unplugged", "airplane_mode_changed", "power_save_changed",
    )
}
