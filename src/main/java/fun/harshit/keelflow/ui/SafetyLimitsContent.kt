/*
 * Renders one integer field per safety limit and sends each edit through a private setter. Each
 * setter copies config with one field replaced, clamping some values first, and passes that copy
 * with the unchanged tick to set. Nothing is stored here, so any saving or redraw depends on what
 * set does.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import `fun`.harshit.keelflow.engine.SafetyConfig

/**
 * Editable safety limits; every change hands the copied config to [set].
 */
@Composable
internal fun ColumnScope.SafetyLimitsContent(
    config: SafetyConfig,
    tick: MutableIntState,
    set: (MutableIntState, SafetyConfig) -> Unit,
) {
    // Each lambda captures this composition's config, so an edit made before the next
    // recomposition copies from the old snapshot and can drop an earlier change.
    IntField("Runs, all flows", config.globalRunsPerHour, { setGlobalRunsPerHour(config, tick, it, set) })
    IntField("Actions, all providers", config.globalActionsPerHour, { setGlobalActionsPerHour(config, tick, it, set) })
    IntField("Actions per provider", config.defaultProviderActionsPerHour, { setDefaultProviderActionsPerHour(config, tick, it, set) })
    IntField("Max recipients per message", config.maxRecipients, { setMaxRecipients(config, tick, it, set) })
    IntField("Max chain depth (flow starts flow)", config.maxChainDepth, { setMaxChainDepth(config, tick, it, set) })
    IntField("Disable a flow after N failed runs in a row", config.circuitBreakerFailures, { setCircuitBreakerFailures(config, tick, it, set) })
    IntField("Runaway: runs per minute before disabling", config.runawayRunsPerMinute, { setRunawayRunsPerMinute(config, tick, it, set) })
    IntField("Max operations in one run", config.maxOpsPerRun, { setMaxOpsPerRun(config, tick, it, set) })
    // Integer division gives whole minutes, so 90000 ms shows as 1, and editing this field stores
    // whole minutes only.
    val approvalTimeoutMinutes = (config.approvalTimeoutMs / 60000).toInt()
    IntField("Approval timeout (minutes)", approvalTimeoutMinutes, { setApprovalTimeoutMinutes(config, tick, it, set) })
}

/**
 * This setter and the next four pass the entered value through unchanged, including zero or
 * negatives.
 */
private fun setGlobalRunsPerHour(config: SafetyConfig, tick: MutableIntState, value: Int, set: (MutableIntState, SafetyConfig) -> Unit) {
    set(tick, config.copy(globalRunsPerHour = value))
}

private fun setGlobalActionsPerHour(config: SafetyConfig, tick: MutableIntState, value: Int, set: (MutableIntState, SafetyConfig) -> Unit) {
    set(tick, config.copy(globalActionsPerHour = value))
}

private fun setDefaultProviderActionsPerHour(config: SafetyConfig, tick: MutableIntState, value: Int, set: (MutableIntState, SafetyConfig) -> Unit) {
    set(tick, config.copy(defaultProviderActionsPerHour = value))
}

private fun setMaxRecipients(config: SafetyConfig, tick: MutableIntState, value: Int, set: (MutableIntState, SafetyConfig) -> Unit) {
    set(tick, config.copy(maxRecipients = value))
}

private fun setMaxChainDepth(config: SafetyConfig, tick: MutableIntState, value: Int, set: (MutableIntState, SafetyConfig) -> Unit) {
    set(tick, config.copy(maxChainDepth = value))
}

/**
 * Values below 1 become 1, so 0 or -3 store 1; there is no upper bound.
 */
private fun setCircuitBreakerFailures(config: SafetyConfig, tick: MutableIntState, value: Int, set: (MutableIntState, SafetyConfig) -> Unit) {
    set(tick, config.copy(circuitBreakerFailures = if (value < 1) 1 else value))
}

/**
 * Floor of 2, so entering 1 stores 2.
 */
private fun setRunawayRunsPerMinute(config: SafetyConfig, tick: MutableIntState, value: Int, set: (MutableIntState, SafetyConfig) -> Unit) {
    set(tick, config.copy(runawayRunsPerMinute = if (value < 2) 2 else value))
}

/**
 * Clamped to 10..2000, so 5 stores 10 and 5000 stores 2000.
 */
private fun setMaxOpsPerRun(config: SafetyConfig, tick: MutableIntState, value: Int, set: (MutableIntState, SafetyConfig) -> Unit) {
    set(tick, config.copy(maxOpsPerRun = value.coerceIn(10, 2000)))
}

/**
 * Minutes are clamped to 1..60 before the Long multiply, so 0 stores 60000 ms and 90 stores
 * 3600000 ms.
 */
private fun setApprovalTimeoutMinutes(config: SafetyConfig, tick: MutableIntState, value: Int, set: (MutableIntState, SafetyConfig) -> Unit) {
    set(tick, config.copy(approvalTimeoutMs = value.coerceIn(1, 60) * 60000L))
}
