/*
 * Shows a flow's settings as two switches and four text fields, each reading one field of the
 * given Flow. Every change goes through a private apply handler, which builds a copy of the flow
 * with that one field replaced and passes it to edit together with the json and dirty states. The
 * time fields are shown in minutes by dividing the stored millisecond values by 60,000, and are
 * stored by multiplying the typed minutes back by 60,000.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.SwitchRow
import app.ui.TextField
import `fun`.harshit.keelflow.engine.Flow

/** Settings section: behaviour toggles + guardrail fields. */
@Composable
fun FlowEditorSettings(
    flow: Flow,
    json: MutableState<String>,
    dirty: MutableState<Boolean>,
) {
    SwitchRow(
        title = "Ask me before each sensitive step",
        checked = flow.approvePerRun,
        onCheckedChange = { applyApprovePerRun(flow, json, dirty, it) },
        description = "An Approve / Deny notification, denied after the timeout",
    )

    SwitchRow(
        title = "Skip on low battery",
        checked = flow.heavy,
        onCheckedChange = { applyHeavy(flow, json, dirty, it) },
        description = "Heavy flow: not run below the battery guard unless charging",
    )

    // Integer division truncates, so a stored cooldown of 90,000 ms displays as "1".
    TextField(
        value = (flow.cooldownMs / 60_000L).toString(),
        onValueChange = { applyCooldown(flow, json, dirty, it) },
        label = "Cooldown (minutes)",
        singleLine = true,
        numeric = true,
    )

    TextField(
        value = flow.maxRunsPerHour.toString(),
        onValueChange = { applyMaxRuns(flow, json, dirty, it) },
        label = "Max runs per hour",
        singleLine = true,
        numeric = true,
    )

    TextField(
        value = flow.dedupeKey,
        onValueChange = { applyDedupeKey(flow, json, dirty, it) },
        label = "Dedupe key (template)",
        placeholder = "{{event.messageId}}",
        singleLine = true,
    )

    TextField(
        value = (flow.dedupeWindowMs / 60_000L).toString(),
        onValueChange = { applyDedupeWindow(flow, json, dirty, it) },
        label = "Dedupe window (minutes)",
        singleLine = true,
        numeric = true,
    )
}

// Each handler hands the flow, with one field replaced, to the editor's edit.
private fun applyApprovePerRun(
    flow: Flow,
    json: MutableState<String>,
    dirty: MutableState<Boolean>,
    value: Boolean,
) = edit(json, dirty, flow.copy(approvePerRun = value))

private fun applyHeavy(
    flow: Flow,
    json: MutableState<String>,
    dirty: MutableState<Boolean>,
    value: Boolean,
) = edit(json, dirty, flow.copy(heavy = value))

/**
 * Empty or non-numeric input stores 0 ms; "5" stores 300,000 ms.
 */
private fun applyCooldown(
    flow: Flow,
    json: MutableState<String>,
    dirty: MutableState<Boolean>,
    minutes: String,
) = edit(
    json,
    dirty,
    flow.copy(cooldownMs = (minutes.toLongOrNull() ?: 0L) * 60_000),
)

/**
 * Input that can't be parsed falls back to 30, and any parsed value is clamped to 1..1000, so "0"
 * stores 1 and "5000" stores 1000.
 */
private fun applyMaxRuns(
    flow: Flow,
    json: MutableState<String>,
    dirty: MutableState<Boolean>,
    value: String,
) = edit(
    json,
    dirty,
    flow.copy(maxRunsPerHour = (value.toIntOrNull() ?: 30).coerceIn(1, 1000)),
)

/**
 * The key template is stored exactly as typed, with no parsing or validation here.
 */
private fun applyDedupeKey(
    flow: Flow,
    json: MutableState<String>,
    dirty: MutableState<Boolean>,
    value: String,
) = edit(json, dirty, flow.copy(dedupeKey = value))

/**
 * Works like the cooldown handler: blank or invalid input stores 0 ms, and "10" stores 600,000 ms.
 */
private fun applyDedupeWindow(
    flow: Flow,
    json: MutableState<String>,
    dirty: MutableState<Boolean>,
    minutes: String,
) = edit(
    json,
    dirty,
    flow.copy(dedupeWindowMs = (minutes.toLongOrNull() ?: 0L) * 60_000),
)
