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
import design.DsButton
import design.DsButtonVariant
import design.KeelSpacing
import design.ThemeTokens

@Composable
internal fun ColumnScope.AssistantBannerContent(paused: Boolean, installed: Boolean, ctx: Context, ask: MutableState<Boolean>) {
    Text(
        if (paused) "Paused: Keel Assistant runs your flows now"
        else "Keel Flow now lives in Keel Assistant. Your flows are safe here until you take over.",
        style = ThemeTokens.current.typography.title,
        color = if (paused) ThemeTokens.current.warning else ThemeTokens.current.text
    )
    // The paused text takes priority over install state, so the install hints only show while not
    // paused.
    Text(
        if (paused) "Nothing here is deleted and your flows are kept. This app does not run them while paused."
        else if (installed) "Open Keel Assistant, then Flows, then Take over from Keel Flow. Until then this app keeps working as before."
        else "Install Keel Assistant from Keel Store to move your flows there. Until then this app keeps working as before.",
        modifier = Modifier.padding(vertical = KeelSpacing.blockGap()),
        style = ThemeTokens.current.typography.body,
        color = ThemeTokens.current.textMuted
    )
    Row(horizontalArrangement = Arrangement.spacedBy(KeelSpacing.rowGap())) {
        // Disabled when not installed, because the launch intent would be null and nothing would
        // open.
        DsButton("Open Assistant", { openAssistantFlows(ctx) }, enabled = installed)
        // Resuming does not happen here; this only sets ask so a prompt can be shown.
        if (paused) DsButton("Resume here", { showResumePrompt(ask) }, variant = DsButtonVariant.Tonal)
    }
}

private fun showResumePrompt(ask: MutableState<Boolean>) {
    ask.value = true
}

// Opens the assistant app on its flows screen; does nothing when it is not installed.
private fun openAssistantFlows(ctx: Context) {
    // getLaunchIntentForPackage returns null when the package has no launch activity, so the elvis
    // return skips startActivity.
    val intent = ctx.packageManager.getLaunchIntentForPackage("com.example.keelassistant")?.putExtra("route", "flows") ?: return
    ctx.startActivity(intent)
}
