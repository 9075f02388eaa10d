/*
 * Renders one tappable row per catalog entry and stores the tapped entry in the caller's pick
 * state.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.InputRow
import `fun`.harshit.keelflow.engine.CatalogEntry

// Catalog entries; tapping one picks it.
@Composable
internal fun CatalogEntryItems(entries: List<CatalogEntry>, pick: MutableState<CatalogEntry?>) {
    for (e in entries) {
        // A blank title falls back to the id, and a non-blank sensitivity is appended in brackets,
        // so id "gps" with sensitivity "high" reads "gps  [high]".
        InputRow(
            label = e.title.ifBlank { e.id },
            subtitle = (if (e.isFamily) "family ${e.id}.<member>" else e.id) +
                (if (e.sensitivity.isNotBlank()) "  [${e.sensitivity}]" else ""),
            onClick = { pick.value = e },
        )
    }
}
