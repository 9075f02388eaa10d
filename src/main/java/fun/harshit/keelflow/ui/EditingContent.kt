package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composer

internal class EditingContent(private val editing: String?, private val onEdit: (String?) -> Unit, private val refresh: () -> Unit) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Returns early when nothing changed and the composer is skipping, leaving the editor as
        // it was.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        val editingFlowId = this.editing
        // A null id means no flow is open, so nothing is drawn at all.
        if (editingFlowId != null) {
            // The close handler is remembered and only rebuilt when onEdit or refresh changes.
            composer.startReplaceGroup(-1518261565)
            val handlersChanged = composer.changed(this.onEdit) or composer.changed(this.refresh)
            var onDone = composer.rememberedValue()
            if (handlersChanged || onDone === Composer.Empty) {
                onDone = { finishEditing(onEdit, refresh) }
                composer.updateRememberedValue(onDone)
            }
            composer.endReplaceGroup()
            FlowEditor(editingFlowId, onDone as () -> Unit, this.refresh, composer, 0)
        }
    }

    companion object {
        /**
         * The id is cleared first, so the refresh that follows no longer finds an open flow and
         * the editor closes.
         */
        private fun finishEditing(onEdit: (String?) -> Unit, refresh: () -> Unit) {
            onEdit.invoke(null)
            refresh.invoke()
        }
    }
}
