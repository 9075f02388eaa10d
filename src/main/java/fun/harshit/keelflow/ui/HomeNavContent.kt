package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import app.ui.MenuItem
import app.ui.OverflowMenu

/**
 * Home overflow menu. Each of the six entries only passes a fixed route name to go, so navigation
 * itself lives with the caller of this function.
 */
@Composable
internal fun RowScope.HomeNavContent(go: (String) -> Unit) {
    // Entries appear in this list's order.
    val items = listOf(MenuItem("Templates", { openTemplatesPage(go) }), MenuItem("Providers", { openProvidersPage(go) }), MenuItem("Browser agent", { openBrowserPage(go) }), MenuItem("Server and Python", { openServerPage(go) }), MenuItem("Safety", { openSafetyPage(go) }), MenuItem("Import / export", { openIoPage(go) }))
    OverflowMenu(items)
}

/**
 * These route strings are the only link between menu labels and pages. For example, "io"
 * backs the "Import / export" entry, so renaming a route means changing it wherever go
 * handles it.
 */
private fun openTemplatesPage(go: (String) -> Unit) {
    go.invoke("templates")
}

private fun openSafetyPage(go: (String) -> Unit) {
    go.invoke("safety")
}

private fun openIoPage(go: (String) -> Unit) {
    go.invoke("io")
}

private fun openProvidersPage(go: (String) -> Unit) {
    go.invoke("providers")
}

private fun openBrowserPage(go: (String) -> Unit) {
    go.invoke("browser")
}

private fun openServerPage(go: (String) -> Unit) {
    go.invoke("server")
}
