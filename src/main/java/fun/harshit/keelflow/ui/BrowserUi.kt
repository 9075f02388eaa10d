package `fun`.harshit.keelflow.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import `fun`.harshit.keelflow.engine.AwaitType
import `fun`.harshit.keelflow.engine.BrowserGateway
import `fun`.harshit.keelflow.engine.BrowserJob
import `fun`.harshit.keelflow.engine.BrowserSite
import `fun`.harshit.keelflow.engine.BrowserStatus
import `fun`.harshit.keelflow.engine.BrowserUnavailable
import `fun`.harshit.keelflow.engine.Control
import `fun`.harshit.keelflow.engine.CredStep
import `fun`.harshit.keelflow.engine.JobAction
import `fun`.harshit.keelflow.engine.JobRules
import `fun`.harshit.keelflow.engine.JobStatus
import `fun`.harshit.keelflow.engine.TakeoverGuard
import `fun`.harshit.keelflow.providers.BrowserApi
import app.sync.HttpStatusException
import app.ui.ActionButton
import app.ui.AppTheme
import app.ui.Badge
import app.ui.ButtonStyle
import app.ui.Card
import app.ui.CollapsibleSection
import app.ui.ConfirmDialog
import app.ui.InfoText
import app.ui.SlidePane
import app.ui.Spacing
import app.ui.TopBar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Browser jobs on the phone: the job list, the live view of one job with its
 * actions, the start dialog and the takeover dialog.
 */
// ---------------------------------------------------------------- screen

/** The browser-job list. Polls faster while jobs run. */
@Composable
fun BrowserScreen(
    onBack: () -> Unit,
    gw: BrowserGateway = BrowserApi,
) {
    val scope = rememberCoroutineScope()
    val jobs = remember { mutableStateOf(emptyList<BrowserJob>()) }
    var sites by remember { mutableStateOf(emptyList<BrowserSite>()) }
    val status = remember { mutableStateOf(BrowserStatus()) }
    val msg = remember { mutableStateOf("") }
    // Saveable, so an open job or open dialog survives activity recreation. Job data is fetched
    // again.
    var openId by rememberSaveable { mutableStateOf<String?>(null) }
    var starting by rememberSaveable { mutableStateOf(false) }
    var closing by rememberSaveable { mutableStateOf(false) }

    suspend fun refresh() = browserScreenRefreshEffect(gw, jobs, status, msg)
    LaunchedEffect(Unit) {
        try {
            // A failure here leaves sites empty and the start dialog without choices. The job list
            // still loads.
            sites = gw.sites()
        } catch (_: Throwable) {
            // the site list only feeds the start dialog
        }
        refresh()
        while (true) {
            // The pace is chosen after each refresh: 3 s while any job is not terminal, 10 s once
            // all are. A failed refresh keeps the old list, and with it the old pace.
            delay(if (jobs.value.any { !it.status.terminal }) 3_000 else 10_000)
            refresh()
        }
    }

    SlidePane(
        openId != null,
        {
            Column(
                Modifier.fillMaxSize().padding(Spacing.wide),
                verticalArrangement = Arrangement.spacedBy(Spacing.wide),
            ) {
                TopBar("Browser jobs", onBack = onBack)
                if (msg.value.isNotEmpty()) InfoText(msg.value, color = AppTheme.danger)
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Spacing.small),
                ) {
                    ActionButton("Start a job", { starting = true })
                    ActionButton("Stop everything", { closing = true }, style = ButtonStyle.Ghost)
                    TextButton({ scope.launch { refresh() } }) { Text("Refresh") }
                }
                if (jobs.value.isEmpty()) {
                    InfoText("No browser jobs yet.")
                } else {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(Spacing.small)) {
                        // Keyed by id so rows keep their state when JobRules.order reshuffles
                        // them.
                        items(jobs.value, key = { it.id }) { j ->
                            Card(onClick = { openId = j.id }) {
                                Text(j.site, color = AppTheme.text, style = AppTheme.type.title)
                                Text(j.task, color = AppTheme.textMuted, style = AppTheme.type.body)
                                Badge(statusText(j), statusColor(j.status))
                            }
                        }
                    }
                }
            }
        },
        {
            openId?.let { id ->
                JobDetail(
                    id = id,
                    gw = gw,
                    onBack = { openId = null },
                    onChanged = { scope.launch { refresh() } },
                )
            }
        },
    )

    if (starting) {
        StartDialog(
            sites = sites,
            gateway = gw,
            onDismiss = { starting = false },
            onStarted = { job ->
                starting = false
                openId = job.id
                scope.launch { refresh() }
            },
        )
    }
    if (closing) {
        ConfirmDialog(
            title = "Stop the browser agent?",
            onDismiss = { closing = false },
            confirmLabel = "Stop everything",
            onConfirm = {
                closing = false
                // The list is refreshed whether or not the kill succeeded, so it shows what the
                // server actually did.
                scope.launch { browserScreenKillEffect(gw, msg, jobs, status) }
            },
            message = "Cancels every job, closes the browser sessions and pauses Keel Vault requests from the server.",
            danger = true,
        )
    }
}

// ------------------------------------------------------------- jobs

private fun statusText(j: BrowserJob): String =
    if (j.status == JobStatus.AWAITING_APPROVAL) "needs approval"
    else j.status.name.lowercase().replace('_', ' ')

private fun statusColor(s: JobStatus): Color = when (s) {
    JobStatus.DONE -> AppTheme.success
    JobStatus.FAILED -> AppTheme.danger
    JobStatus.CANCELLED -> AppTheme.textMuted
    JobStatus.AWAITING_APPROVAL, JobStatus.NEEDS_HUMAN -> AppTheme.warning
    else -> AppTheme.accent
}

/**
 * The job-list refresh. jobs is written before status is fetched, so a failure in gw.status()
 * still keeps the new list. msg is cleared only when both calls succeed.
 */
internal suspend fun refreshBrowserScreen(
    gw: BrowserGateway,
    jobs: MutableState<List<BrowserJob>>,
    status: MutableState<BrowserStatus>,
    msg: MutableState<String>,
) {
    try {
        jobs.value = JobRules.order(gw.jobs())
        status.value = gw.status()
        msg.value = ""
    } catch (e: Throwable) {
        msg.value = friendly(e)
    }
}

// ------------------------------------------------------- job detail

/** Live view + phone actions for one job. */
@Composable
private fun JobDetail(
    id: String,
    gw: BrowserGateway,
    onBack: () -> Unit,
    onChanged: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // State is keyed on id, so opening another job starts from empty state.
    var job by remember(id) { mutableStateOf<BrowserJob?>(null) }
    val msg = remember(id) { mutableStateOf("") }
    var shot by remember(id) { mutableStateOf<Bitmap?>(null) }
    val control = remember(id) { mutableStateOf<Control>(Control.Idle) }
    val cred = remember(id) { mutableStateOf(CredStep.HINT) }
    val origin = remember(id) { mutableStateOf("") }

    LaunchedEffect(id) {
        while (true) {
            try {
                job = gw.job(id)
            } catch (e: Throwable) {
                msg.value = friendly(e)
            }
            // A failed fetch keeps the last known job and polling continues. Polling ends only
            // once the job is terminal.
            if (job?.status?.terminal == true) return@LaunchedEffect
            delay(2_000)
        }
    }
    LaunchedEffect(id) {
        var etag: String? = null
        while (true) {
            // This loop ends only when the job is finished and a frame is already on screen. Until
            // then it keeps asking, so the last frame of a finished job stays visible.
            if (job?.status?.terminal == true && shot != null) return@LaunchedEffect
            try {
                val r = gw.screenshot(id, etag, 900)
                // The etag moves on whenever bytes arrive, even if decoding returns null. A
                // 304-style answer leaves both the etag and the image unchanged.
                if (!r.notModified && r.bytes != null) {
                    BitmapFactory.decodeByteArray(r.bytes, 0, r.bytes.size)?.let { shot = it }
                    etag = r.etag
                }
            } catch (_: Throwable) {
                // transient frame errors keep the previous image
            }
            delay(1_500)
        }
    }

    // Coming back from Keel Vault lets the credential step move on to a retry.
    val act = ctx as? ComponentActivity
    // Keyed on activity and job id, so a new job or activity swaps the observer. The old one is
    // removed on dispose, so resumes never retry a job that is no longer shown.
    DisposableEffect(act, id) {
        val obs = LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_RESUME) {
                // The retry fires only on a resume that follows the Add login in Keel Vault tap,
                // which set IN_VAULT. Other resumes leave the step alone.
                val next = cred.value.onResume()
                if (next == CredStep.RETRYING && cred.value == CredStep.IN_VAULT) {
                    cred.value = next
                    // Success or failure, the step returns to HINT, so the next resume will not
                    // retry again.
                    scope.launch { jobDetailRetryLoginEffect(onChanged, gw, id, msg, cred) }
                }
            }
        }
        act?.lifecycle?.addObserver(obs)
        ObserverDisposable(act, obs)
    }

    val j = job
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Spacing.wide),
        verticalArrangement = Arrangement.spacedBy(Spacing.wide),
    ) {
        // Falls back to "Job" both before the first fetch and when site is blank.
        TopBar(j?.site?.ifBlank { "Job" } ?: "Job", onBack = onBack)
        if (j == null) {
            // If the first fetch failed, its error shows instead of the loading text.
            InfoText(msg.value.ifBlank { "Loading" })
        } else {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.small),
            ) {
                Badge(statusText(j), statusColor(j.status))
            }
            Text(j.task, color = AppTheme.text, style = AppTheme.type.body)
            if (msg.value.isNotBlank()) InfoText(msg.value, color = AppTheme.warning)
            shot?.let { b ->
                Image(b.asImageBitmap(), null, Modifier.fillMaxWidth())
            } ?: InfoText(
                if (j.status.terminal) "No live view for a finished job." else "Waiting for the first frame",
            )
            val acts = JobRules.actions(j)
            if (JobAction.APPROVE_DENY in acts) {
                Card { JobDetailAllowContent(j, scope, msg, gw, id, onChanged) }
            }
            if (JobAction.OPEN_VAULT in acts) {
                Card { OpenVaultContent(ctx, msg) }
            }
            // The credential card also carries the retry (RETRY_LOGIN comes with ADD_CREDENTIAL).
            if (JobAction.ADD_CREDENTIAL in acts) {
                Card { AddLoginContent(j, cred, ctx, origin, msg, scope, gw, id, onChanged) }
            }
            if (j.status == JobStatus.NEEDS_HUMAN && j.awaiting == AwaitType.HUMAN) {
                InfoText(
                    "${j.summary.ifBlank { "The agent needs you." }} Use Take control.",
                    color = AppTheme.warning,
                )
            }
            if (j.result.isNotBlank()) {
                Card {
                    Text("Result", color = AppTheme.text, style = AppTheme.type.title)
                    Text(j.result, color = AppTheme.text, style = AppTheme.type.body)
                }
            }
            if (j.error.isNotBlank()) InfoText(j.error, color = AppTheme.danger)
            if (JobAction.TAKE_CONTROL in acts) {
                ActionButton("Take control", {
                    val next = control.value.begin()
                    // The request goes out only when begin() moves the state to Starting, so a tap
                    // while a request is pending (already Starting) sends nothing.
                    if (next is Control.Starting && control.value !is Control.Starting) {
                        control.value = next
                        // onTakeover lets only a link on the takeover host become Active.
                        scope.launch { jobDetailTakeoverEffect(control, gw, id, msg) }
                    }
                }, style = ButtonStyle.Tonal)
            }
            if (JobAction.CANCEL in acts) {
                ActionButton("Cancel job", {
                    scope.launch { jobDetailCancelEffect(onChanged, gw, id, msg) }
                }, style = ButtonStyle.Ghost)
            }
            if (j.steps.isNotEmpty()) {
                CollapsibleSection("Steps", collapsible = true, initiallyExpanded = false) {
                    // Only the 30 most recent steps are listed.
                    j.steps.takeLast(30).forEach { s ->
                        Text(s, color = AppTheme.textMuted, style = AppTheme.type.caption)
                    }
                }
            }
        }
        // Shown only while control is Releasing.
        if (control.value is Control.Releasing) {
            InfoText("Releasing control")
        }
    }

    (control.value as? Control.Active)?.let { a ->
        // Release closes the dialog at once (the state leaves Active); the page then shows
        // Releasing control until the server answers.
        TakeoverDialog(
            url = a.url,
            releasing = false,
            onRelease = {
                control.value = control.value.release()
                // The state reaches Idle even if the release call failed, so the dialog cannot
                // reopen for a session the server may still hold.
                scope.launch { releaseStep(onChanged, gw, id, msg, control) }
            },
        )
    }
}

/** Pick a site and describe a task to start a browser job. */
@Composable
private fun StartDialog(
    sites: List<BrowserSite>,
    gateway: BrowserGateway,
    onDismiss: () -> Unit,
    onStarted: (BrowserJob) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The initial value is taken once, when the dialog is first composed. If sites is still empty
    // then, nothing is selected until a chip is tapped.
    val selected = rememberSaveable { mutableStateOf(sites.firstOrNull()?.id ?: "") }
    val task = rememberSaveable { mutableStateOf("") }
    val err = remember { mutableStateOf("") }
    ConfirmDialog(
        title = "Start a browser job",
        onDismiss = onDismiss,
        confirmLabel = "Start",
        onConfirm = {
            if (selected.value.isBlank() || task.value.isBlank()) err.value = "Pick a site and describe the task"
            // onStarted closes this dialog and opens the new job's detail. On failure the dialog
            // stays open with the error.
            else scope.launch { startJob(gateway, selected, task, err, onStarted) }
        },
        fields = { StartDialogContent(sites, selected, task, err) },
    )
}

/** Full-screen live browser while the phone holds control of the job. */
@Composable
private fun TakeoverDialog(url: String, releasing: Boolean, onRelease: () -> Unit) {
    // Back and outside taps are ignored. The release button is the only way out, and in JobDetail
    // that path always calls release.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        TakeoverDialogContent(url, releasing, onRelease)
    }
}

// ------------------------------------------------------ plumbing

/** Opens Keel Vault, at the origin's add-login link when one is given. */
internal fun openVault(ctx: Context, origin: String?, onError: (String) -> Unit) {
    val uri = origin?.let { Uri.parse(TakeoverGuard.vaultLink(it)) }
    val intent = if (uri != null) {
        // With a link, the intent is bound to the vault package and is never null. If the app is
        // missing, startActivity throws and the user sees "Could not open Keel Vault". Without a
        // link, the launch intent is null when the app is missing.
        Intent(Intent.ACTION_VIEW, uri).setPackage("com.example.keelvault")
    } else {
        ctx.packageManager.getLaunchIntentForPackage("com.example.keelvault")
    }
    if (intent == null) {
        onError("Keel Vault is not installed")
        return
    }
    // NEW_TASK lets this start from a context that is not an Activity.
    runCatching { ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        .onFailure { onError("Could not open Keel Vault") }
}

/** Scheme and host of a URL, or an empty string when it cannot be parsed. */
internal fun originOf(url: String): String =
    runCatching {
        // host excludes the port, and path and query are dropped.
        val uri = Uri.parse(url)
        // Uri.parse does not throw: text without a scheme and host (such as "example.com") has
        // no origin.
        if (uri.scheme == null || uri.host == null) "" else "${uri.scheme}://${uri.host}"
    }.getOrDefault("")

/** Turns a gateway failure into a message for the screen. */
internal fun friendly(e: Throwable): String = when (e) {
    is BrowserUnavailable -> e.message ?: "Not available yet on the server"
    is HttpStatusException -> if (e.statusCode == 429)
        "Too many failed attempts: the server locked this device out for a while."
        else e.message ?: "Server unreachable"
    else -> e.message ?: "Server unreachable"
}
