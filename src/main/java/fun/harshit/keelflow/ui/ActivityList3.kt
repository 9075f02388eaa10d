package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import design.DsFilterChip

@Composable
internal fun ActivityList3(mode: MutableState<String>) {
    // An empty mode shows both kinds. The two chips exclude each other, and tapping the selected
    // one clears it.
    val dry = mode.value == "DRY"
    DsFilterChip("Dry-run", dry, { toggleDryMode(mode) }, null, null, null, false, null)
    val live = mode.value == "LIVE"
    DsFilterChip("Real", live, { toggleLiveMode(mode) }, null, null, null, false, null)
}

private fun toggleDryMode(mode: MutableState<String>) {
    mode.value = if (mode.value == "DRY") "" else "DRY"
}

private fun toggleLiveMode(mode: MutableState<String>) {
    mode.value = if (mode.value == "LIVE") "" else "LIVE"
}
