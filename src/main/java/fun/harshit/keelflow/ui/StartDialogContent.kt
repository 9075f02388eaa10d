/*
 * Renders the body of a start dialog: one chip per site that writes that site's id into site when
 * tapped, a text field bound to task, and a red message whenever info is not blank.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.AppTheme
import app.ui.Chip
import app.ui.ChipRow
import app.ui.InfoText
import app.ui.TextField
import `fun`.harshit.keelflow.engine.BrowserSite

@Composable
internal fun StartDialogContent(
    sites: List<BrowserSite>,
    site: MutableState<String>,
    task: MutableState<String>,
    info: MutableState<String>,
) {
    if (sites.isEmpty()) InfoText("No sites are registered on the server.", color = AppTheme.danger)
    // A chip shows as selected only when its id equals site.value, so no chip is selected while
    // site holds an unknown id.
    ChipRow { sites.forEach { Chip(it.label, site.value == it.id, onClick = { site.value = it.id }) } }
    TextField(task.value, { task.value = it }, label = "What should it do?")
    if (info.value.isNotBlank()) InfoText(info.value, color = AppTheme.danger)
}
