package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.Chip
import app.ui.Surface
import app.ui.Text
import app.ui.TextField
import app.ui.appColors
import `fun`.harshit.keelflow.engine.BrowserSite

@Composable
private fun StartDialogContent(
    sites: List<BrowserSite>,
    site: MutableState<String>,
    task: MutableState<String>,
    info: MutableState<String>,
) {
    // An empty list still shows the task field; this warning only appears above it.
    if (sites.isEmpty()) Text("No sites are registered on the server.", color = appColors().error)
    // The chip whose id matches site.value is selected; tapping one stores its id.
    Surface { sites.forEach { Chip(it.label, site.value == it.id) { site.value = it.id } } }
    TextField(task.value, { task.value = it }, label = "What should it do?")
    if (info.value.isNotBlank()) Text(info.value, color = appColors().error)
}
