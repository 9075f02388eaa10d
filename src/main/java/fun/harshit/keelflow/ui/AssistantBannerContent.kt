/*
 * Renders the handoff banner that tells the user their flows are moving to Keel Assistant, with
 * wording chosen by two flags: paused wins over installed. The "Open Assistant" button launches
 * the assistant through openAssistantFlows and is enabled only when installed is true. The "Resume
 * here" button appears only while paused and just sets the caller's ask flag to true, leaving the
 * caller to show and dismiss its resume prompt.
 */
package `fun`.harshit.keelflow.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.ActionButton
import `fun`.harshit.keelflow.HandoffProvider
import app.ui.AppTheme
import app.ui.ButtonStyle
import app.ui.Spacing

@Composable
internal fun ColumnScope.AssistantBannerContent(paused: Boolean, installed: Boolean, ctx: Context, ask: MutableState<Boolean>) {
    // The title is warning-coloured only when paused; installed plays no part in it.
    Text(
        if (paused) "Paused: Keel Assistant runs your flows now"
        else "Keel Flow now lives in Keel Assistant. Your flows are safe here until you take over.",
        style = AppTheme.type.title,
        color = if (paused) AppTheme.warning else AppTheme.text
    )
    // Three cases in order: paused first, then installed versus not installed, so a paused banner
    // never shows install advice.
    Text(
        if (paused) "Nothing here is deleted and your flows are kept. This app does not run them while paused."
        else if (installed) "Open Keel Assistant, then Flows, then Take over from Keel Flow. Until then this app keeps working as before."
        else "Install Keel Assistant from Keel Store to move your flows there. Until then this app keeps working as before.",
        modifier = Modifier.padding(vertical = Spacing.wide),
        style = AppTheme.type.body,
        color = AppTheme.textMuted
    )
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
        // Disabled when not installed, matching openAssistantFlows, which silently does nothing
        // without a launch intent.
        ActionButton("Open Assistant", { openAssistantFlows(ctx) }, enabled = installed)
        if (paused) ActionButton("Resume here", { showResumePrompt(ask) }, style = ButtonStyle.Tonal)
    }
}

/**
 * Only ever sets the flag to true; nothing in this file clears it.
 */
private fun showResumePrompt(ask: MutableState<Boolean>) {
    ask.value = true
}

// Opens the assistant app on its flows screen; does nothing when it is not installed.
private fun openAssistantFlows(ctx: Context) {
    // A null launch intent skips both putExtra and startActivity through the elvis return.
    val intent = ctx.packageManager.getLaunchIntentForPackage(HandoffProvider.ASSISTANT)?.putExtra("route", "flows") ?: return
    ctx.startActivity(intent)
}
