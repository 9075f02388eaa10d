/*
 * Renders a collapsible section with a switch that shows and sets SyncEngine.enabled, and a button
 * that calls SyncEngine.resendAll. The switch's description shows SyncEngine.statusLine(), which a
 * polling effect refreshes every three seconds and the button refreshes right after a resend. The
 * button is disabled while the switch is off.
 */
package `fun`.harshit.keelflow.sync

import android.widget.Toast
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.ui.ActionButton
import app.ui.ButtonStyle
import app.ui.CollapsibleSection
import app.ui.Spacing
import app.ui.SwitchRow
import kotlinx.coroutines.delay

/** The opt-in toggle and status line for server sync. */
@Composable
fun SyncSettingsSection() {
    val ctx = LocalContext.current
    // Seeded once from SyncEngine.enabled, because remember keeps the first value; later changes
    // made elsewhere are not picked up.
    var on by remember { mutableStateOf(SyncEngine.enabled) }
    var status by remember { mutableStateOf(SyncEngine.statusLine()) }

    // Keyed on on, so toggling cancels and restarts the loop, which refreshes the status at once;
    // the loop stops when the section leaves composition.
    LaunchedEffect(on) {
        while (true) { status = SyncEngine.statusLine(); delay(3_000) }
    }

    CollapsibleSection(
        title = "All data to my server",
        caption = "Everything this app records is also saved to your own server. No passwords, tokens or keys are ever sent.",
    ) {
        SwitchRow(
            title = "Send data to my server",
            checked = on,
            onCheckedChange = {
                on = it
                SyncEngine.enabled = it
            },
            description = status,
        )
        ActionButton(
            text = "Resend all data",
            onClick = {
                SyncEngine.resendAll()
                status = SyncEngine.statusLine()
                Toast.makeText(ctx, "Sending everything again in the background", Toast.LENGTH_SHORT).show()
            },
            enabled = on,
            style = ButtonStyle.Ghost,
            modifier = Modifier.padding(top = Spacing.small),
        )
    }
}
