/*
 * Draws the two run-mode filter chips over one shared state whose value is "", "DRY" or "LIVE";
 * each tap handler rewrites that state, and recomposition then reselects the chips from it.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.Chip

@Composable
internal fun RunModeFilterChips(mode: MutableState<String>) {
    // An empty mode shows both kinds. The two chips exclude each other, and tapping the selected
    // one clears it.
    val dry = mode.value == "DRY"
    Chip("Dry-run", dry, { toggleDryMode(mode) })
    val live = mode.value == "LIVE"
    Chip("Real", live, { toggleLiveMode(mode) })
}

private fun toggleDryMode(mode: MutableState<String>) {
    mode.value = if (mode.value == "DRY") "" else "DRY"
}

private fun toggleLiveMode(mode: MutableState<String>) {
    mode.value = if (mode.value == "LIVE") "" else "LIVE"
}
