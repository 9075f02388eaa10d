/*
 * A named refresh action that forwards its four states unchanged to refreshBrowserScreen, which
 * the kill effect also calls after its own work.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.engine.BrowserGateway
import `fun`.harshit.keelflow.engine.BrowserJob
import `fun`.harshit.keelflow.engine.BrowserStatus

internal suspend fun browserScreenRefreshEffect(
    gateway: BrowserGateway,
    jobs: MutableState<List<BrowserJob>>,
    status: MutableState<BrowserStatus>,
    msg: MutableState<String>,
) = refreshBrowserScreen(gateway, jobs, status, msg)
