/*
 * Lays out two spaced buttons that each launch a kill-switch call on the given scope.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.ActionButton
import app.ui.ButtonStyle
import app.ui.Spacing
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The server kill switch: the Engage and Release action buttons. */
@Composable
internal fun KillSwitch(scope: CoroutineScope, msg: MutableState<String>) =
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
    // The suspending call runs in its own coroutine, so the click handler returns at once, and
    // repeated taps start separate calls.
    ActionButton(
        "Engage",
        onClick = { scope.launch { killSwitchOn(msg) } },
        style = ButtonStyle.Danger,
    )
    // Same pattern as Engage, passing the same msg state.
    ActionButton(
        "Release",
        onClick = { scope.launch { killSwitchOff(msg) } },
        style = ButtonStyle.Tonal,
    )
}
