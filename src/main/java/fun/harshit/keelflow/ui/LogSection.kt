/*
 * Sends applyConfig a config copy with the new retention days, and negatives become 0 (-3 gives 0,
 * while 30 stays 30).
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableIntState
import `fun`.harshit.keelflow.engine.SafetyConfig

internal fun setLogRetentionDays(
    config: SafetyConfig,
    tick: MutableIntState,
    value: Int,
) {
    applyConfig(tick, config.copy(logRetentionDays = if (value < 0) 0 else value))
}
