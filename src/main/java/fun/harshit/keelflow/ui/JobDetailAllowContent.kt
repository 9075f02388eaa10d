/*
 * Renders the approval card for a browser job that waits on an Allow/Deny answer. It shows a
 * title, the job's summary or a fixed fallback, and its reason when present. Two buttons side by
 * side each launch a suspend effect in the given scope.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.ActionButton
import app.ui.AppTheme
import app.ui.ButtonStyle
import app.ui.InfoText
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
        color = AppTheme.text,
        style = AppTheme.type.title
    )
    val summary = job.summary
    // A blank or whitespace-only summary falls back to the generic submit/Enter description.
    val body = if (summary.isBlank()) {
        "The agent wants to submit or press Enter on the page."
    } else {
        summary
    }
    Text(
        body,
        color = AppTheme.text,
        style = AppTheme.type.body
    )
    // The reason line appears only when why holds non-whitespace text.
    if (!job.why.isBlank()) {
        InfoText(job.why)
    }

    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.regular)) {
        // Both answer the job's pending approval (approvalId); a failure becomes the message and
        // the card is refreshed either way.
        ActionButton("Allow", {
            // The effect is launched, so the click handler returns at once; it receives the whole
            // job as well as its id.
            scope.launch { jobDetailApproveEffect(onChanged, gateway, id, job, msg) }
        })

        ActionButton("Deny", {
            scope.launch { jobDetailRejectEffect(onChanged, gateway, id, job, msg) }
        }, style = ButtonStyle.Danger)
    }
}
