/*
 * Renders the card for a browser job that lacks a saved login: a title, the job summary or a
 * fallback hint, and two buttons. One opens the vault for the job's site. The other asks the
 * gateway, in the given coroutine scope, to retry the login step.
 */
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
import `fun`.harshit.keelflow.engine.BrowserGateway
import `fun`.harshit.keelflow.engine.BrowserJob
import `fun`.harshit.keelflow.engine.CredStep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The Credential card body. It never shows a field: if there is no
 * saved login it helps add one in the vault, then it retries the step.
 */
@Composable
internal fun ColumnScope.AddLoginContent(
    job: BrowserJob,
    cred: MutableState<CredStep>,
    context: Context,
    origin: MutableState<String>,
    msg: MutableState<String>,
    scope: CoroutineScope,
    gateway: BrowserGateway,
    id: String,
    onChanged: () -> Unit,
) {
    Text(
        "No saved login for this site",
        color = AppTheme.text,
        style = AppTheme.type.title
    )
    val summary = job.summary
    // A blank or whitespace-only summary falls back to the fixed vault hint.
    val body = if (summary.isBlank()) {
        "Add the login in Keel Vault. When you come back, the agent tries again."
    } else {
        summary
    }
    InfoText(body)
    if (!job.url.isBlank()) {
        // Runs on every composition while the URL is non-blank and overwrites origin each time;
        // with a blank URL the earlier origin is kept.
        origin.value = originOf(job.url)
    }

    ActionButton(
        "Add login in Keel Vault",
        {
            cred.value = cred.value.open()
            val originText = origin.value
            // A blank origin is passed as null. The callback's text becomes the message, and cred
            // drops to HINT.
            openVault(context, if (originText.isBlank()) null else originText) {
                cred.value = CredStep.HINT
                msg.value = it
            }
        },
        style = ButtonStyle.Tonal
    )

    ActionButton(
        "I added it, retry",
        {
            scope.launch {
                retryLoginStep(onChanged, gateway, id, msg)
            }
        },
        style = ButtonStyle.Ghost
    )
}
