/*
 * Draws an "All" chip and one chip per RunStatus constant, all bound to one state holding either
 * "" or a constant's exact name; tapping a chip rewrites that state and recomposition reselects
 * the chips.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.Chip
import `fun`.harshit.keelflow.engine.RunStatus

@Composable
internal fun RunStatusFilterChips(status: MutableState<String>) {
    // An empty value means no status filter is applied.
    val all = status.value.isEmpty()
    Chip("All", all, { clearStatusFilter(status) })
    for (s in RunStatus.values()) {
        val sel = status.value == s.name
        // The label is the lowercased name, but the state keeps the exact enum name so the
        // comparison with s.name above matches.
        Chip(s.name.lowercase(), sel, { toggleStatusFilter(s, status) })
    }
}

private fun clearStatusFilter(status: MutableState<String>) {
    status.value = ""
}

private fun toggleStatusFilter(s: RunStatus, status: MutableState<String>) {
    // Tapping the selected status again clears the filter, so at most one status is ever selected.
    status.value = if (status.value == s.name) "" else s.name
}
