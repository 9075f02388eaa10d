package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.ActionButton
import app.ui.AppTheme
import app.ui.ButtonVariant
import app.ui.HintText
import app.ui.Spacing
import `fun`.harshit.keelflow.engine.BrowserGateway
import `fun`.harshit.keelflow.engine.BrowserJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The Allow/Deny task card body.
 */
@Composable
internal fun ColumnScope.JobDetailAllowContent(
    job: BrowserJob,
    scope: CoroutineScope,
    msg: MutableState<String>,
    gateway: BrowserGateway,
    id: String,
    onChanged: () -> Unit,
) {
    Text(
        "Allow this step?",
        color = AppTheme.tokens.text,
        style = AppTheme.tokens.type.title
    )
    val summary = job.summary
    // A blank summary falls back to a generic prompt, so the card body is never empty.
    val context = if (summary.isBlank()) {
        "The agent wants to submit or press Enter on the page."
    } else {
        summary
    }
    Text(
        context,
        color = AppTheme.tokens.text,
        style = AppTheme.tokens.type.body
    )
    // The hint appears only when why has visible text.
    if (!job.why.isBlank()) {
        HintText(job.why)
    }

    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.gap)) {
        ActionButton("Allow", {
            scope.launch {
                // Any failure from approve becomes a friendly message instead of escaping the
                // coroutine. The message and onChanged run on both paths.
                val result = try {
                    gateway.approve(id)
                    "Allowed. The run continues."
                } catch (e: Throwable) {
                    friendly(e)
                }
                msg.value = result
                onChanged()
            }
        })

        ActionButton("Deny", {
            scope.launch {
                // Deny mirrors Allow: a failure also becomes the message, and the card is
                // refreshed either way.
                val result = try {
                    gateway.deny(id)
                    "Denied."
                } catch (e: Throwable) {
                    friendly(e)
                }
                msg.value = result
                onChanged()
            }
        }, variant = ButtonVariant.Danger)
    }
}
