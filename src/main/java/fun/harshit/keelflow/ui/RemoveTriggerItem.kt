package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.AppIcons
import app.ui.IconButton
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.Trigger

internal class RemoveTriggerItem(
    private val jsonState: MutableState<String>,
    private val dirtyState: MutableState<Boolean>,
    private val f: Flow,
    private val index: Int,
) {
    @Composable
    operator fun invoke() {
        // Skips only position index, so equal triggers at other positions stay. An out-of-range
        // index removes nothing but still goes through edit.
        IconButton(contentDescription = "Remove trigger", icon = AppIcons.Close, onClick = {
            val rebuilt = ArrayList<Trigger>()
            f.triggers.forEachIndexed { i, x -> if (i != index) rebuilt.add(x) }
            edit(jsonState, dirtyState, f.copy(triggers = rebuilt))
        })
    }
}
