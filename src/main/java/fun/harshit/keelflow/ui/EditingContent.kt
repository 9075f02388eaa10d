package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun EditingContent(editing: String?, onEdit: (String?) -> Unit, refresh: () -> Unit) {
    // A null id means no flow is open, so nothing is drawn at all.
    if (editing != null) {
        // The close handler is remembered and only rebuilt when onEdit or refresh changes.
        val onDone = remember(onEdit, refresh) { { finishEditing(onEdit, refresh) } }
        FlowEditor(editing, onDone, refresh)
    }
}

/**
 * The id is cleared first, so the refresh that follows no longer finds an open flow and
 * the editor closes.
 */
private fun finishEditing(onEdit: (String?) -> Unit, refresh: () -> Unit) {
    onEdit.invoke(null)
    refresh.invoke()
}
