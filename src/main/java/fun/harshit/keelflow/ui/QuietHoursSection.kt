/*
 * Each setter passes applyConfig the tick and a config copy with one field replaced, and quietFrom
 * and quietTo are stored as the given strings without any format check.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableIntState
import `fun`.harshit.keelflow.engine.SafetyConfig

internal fun setQuietHoursEnabled(
    config: SafetyConfig,
    tick: MutableIntState,
    value: Boolean,
) {
    applyConfig(tick, config.copy(quietHoursEnabled = value))
}

internal fun setQuietFrom(
    config: SafetyConfig,
    tick: MutableIntState,
    value: String,
) {
    applyConfig(tick, config.copy(quietFrom = value))
}

internal fun setQuietTo(
    config: SafetyConfig,
    tick: MutableIntState,
    value: String,
) {
    applyConfig(tick, config.copy(quietTo = value))
}

internal fun setBatteryGuardPercent(
    config: SafetyConfig,
    tick: MutableIntState,
    value: Int,
) {
    // The value is clamped to 0..90, so 95 is stored as 90 and -5 as 0.
    applyConfig(tick, config.copy(batteryGuardPercent = value.coerceIn(0, 90)))
}
