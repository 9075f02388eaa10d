package `fun`.harshit.keelflow.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.ActionButton
import app.ui.AppTheme
import app.ui.ButtonStyle
import app.ui.InfoText

/**
 * The Vault card body: the vault lives on the phone, so the ask is
 * a one-tap jump to it.
 */
@Composable
internal fun ColumnScope.OpenVaultContent(
    context: Context,
    msg: MutableState<String>,
) {
    Text(
        "Waiting for Keel Vault",
        color = AppTheme.text,
        style = AppTheme.type.title
    )
    InfoText(
        "Open Keel Vault on this phone and approve the login request to continue."
    )

    // No origin is passed here, unlike the Credential card. Any message openVault reports through
    // the callback is shown via msg.
    ActionButton(
        "Open Keel Vault",
        { openVault(context, null, { msg.value = it }) },
        style = ButtonStyle.Tonal
    )
}
