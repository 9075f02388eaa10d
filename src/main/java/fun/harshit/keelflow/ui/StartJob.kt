/*
 * Starts a job through the gateway with the chosen site and the trimmed task, then hands the job
 * to onStarted or writes friendly's text for the error into info.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.engine.BrowserGateway
import `fun`.harshit.keelflow.engine.BrowserJob

internal suspend fun startJob(
    gateway: BrowserGateway,
    site: MutableState<String>,
    task: MutableState<String>,
    info: MutableState<String>,
    onStarted: (BrowserJob) -> Unit,
) {
    runCatching { gateway.start(site.value, task.value.trim()) }
        .onSuccess(onStarted)
        .onFailure { info.value = friendly(it) }
}
