package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import widgets.ActionButton
import widgets.ButtonStyle

/** The Engage and Release action buttons. */
@Composable
internal fun ServerActionButtons(scope: CoroutineScope, msg: MutableState<String?>) {
    // Each tap launches a separate coroutine, so repeated taps start overlapping engage tasks that
    // all report into msg.
    ActionButton(
        "Engage",
        onClick = { scope.launch { engageTask(msg) } },
        style = ButtonStyle.Danger,
    )
    // Release launches the same way, independently of any engage still running.
    ActionButton(
        "Release",
        onClick = { scope.launch { releaseTask(msg) } },
        style = ButtonStyle.Tonal,
    )
}
