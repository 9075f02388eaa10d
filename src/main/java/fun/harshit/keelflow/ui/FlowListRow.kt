/*
 * Draws one flow as a list entry: name and trigger summary beside an enabled switch, then a mode
 * badge and a last-run status badge, then the next and last run times and any last error. The
 * caller supplies next, last, a shared message state and a refresh callback. Flipping the switch
 * goes through toggleFlowEnabled, which writes validation errors into msg or saves an updated copy
 * through Rt and then calls refresh so the caller can reload the row.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.Badge
import app.ui.Spacing
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.FlowRules
import `fun`.harshit.keelflow.engine.RunMode
import `fun`.harshit.keelflow.engine.RunRecord
import `fun`.harshit.keelflow.engine.RunStatus
import `fun`.harshit.keelflow.engine.Trigger
import `fun`.harshit.keelflow.runtime.Rt

@Composable
internal fun ColumnScope.FlowListRow(flow: Flow, refresh: () -> Unit, msg: MutableState<String>, next: Long?, last: RunRecord?) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Column(Modifier.weight(1f)) {
            Text(flow.name, style = AppTheme.type.title, color = AppTheme.text)
            // An empty trigger list joins to an empty string, which the next line replaces with
            // "No trigger".
            val s = flow.triggers.joinToString("; ", transform = { summarizeTrigger(it) })
            // The summary is cut to 140 characters; for example, three 60-character summaries join
            // to 184 characters with separators, and only the first 140 are shown.
            Text((if (s.isBlank()) "No trigger" else s).take(140), style = AppTheme.type.body, color = AppTheme.textMuted)
        }
        DsSwitchRowCompact(flow.enabled, { toggleFlowEnabled(flow, refresh, msg, it) })
    }
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
        // Only LIVE is labelled REAL in the danger colour; every other mode shows DRY-RUN.
        Badge(if (flow.mode == RunMode.LIVE) "REAL" else "DRY-RUN", if (flow.mode == RunMode.LIVE) AppTheme.danger else AppTheme.warning)
        if (last != null) {
            Badge(
                last.status.name,
                when (last.status) { RunStatus.OK , RunStatus.STOPPED -> AppTheme.success; RunStatus.FAILED -> AppTheme.danger; else -> AppTheme.info }
            )
        }
    }
    Text(
        buildString {
            // A known next time wins; without one, an enabled flow reads as waiting and a disabled
            // one as Off.
            append(if (next != null) "Next: ${timeFmt.format(java.util.Date(next))}" else if (flow.enabled) "Waiting for its trigger" else "Off")
            if (last != null) append("   Last: ${timeFmt.format(java.util.Date(last.startedAt))}")
        },
        style = AppTheme.type.caption,
        color = AppTheme.textMuted
    )
    // Blank errors are hidden, and long ones are capped at 120 characters.
    if (last != null && last.error.isNotBlank()) {
        Text(last.error.take(120), style = AppTheme.type.caption, color = AppTheme.warning)
    }
}

// Enabling is refused while the flow has validation errors.
private fun toggleFlowEnabled(flow: Flow, refresh: () -> Unit, msg: MutableState<String>, enabled: Boolean) {
    // Validation also runs when disabling, but its result is ignored then, so an invalid flow can
    // always be switched off.
    val errs = FlowRules.validate(flow, Rt.registry)
    if (enabled && errs.isNotEmpty()) {
        msg.value = flow.name + ": " + errs.joinToString()
    } else {
        // Clears any earlier validation message once the toggle is accepted.
        msg.value = ""
        Rt.save(flow.copy(enabled = enabled))
        // Only enabling calls resetBreaker with the flow id.
        if (enabled) Rt.engine.resetBreaker(flow.id)
        refresh()
    }
}

private fun summarizeTrigger(trigger: Trigger): CharSequence = triggerSummary(trigger)
