package `fun`.harshit.keelflow.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.viewinterop.AndroidView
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
import kit.ButtonKind
import kit.ConfirmDialog
import kit.InfoText
import kit.KitButton
import kit.KitCard
import kit.Palette
import kit.PaneSwitch
import kit.Section
import kit.Spacing
import kit.StatusPill
import kit.TopBar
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
    var jobs by remember { mutableStateOf(emptyList<BrowserJob>()) }
    var sites by remember { mutableStateOf(emptyList<BrowserSite>()) }
    var status by remember { mutableStateOf(BrowserStatus()) }
    var msg by remember { mutableStateOf("") }
    // Saveable, so an open job or open dialog survives activity recreation. Job data is fetched
    // again.
    var openId by rememberSaveable { mutableStateOf<String?>(null) }
    var starting by rememberSaveable { mutableStateOf(false) }
    var closing by rememberSaveable { mutableStateOf(false) }

    // jobs is written before status is fetched, so a failure in gw.status() still keeps the new
    // list. msg is cleared only when both calls succeed.
    suspend fun refresh() {
        try {
            jobs = JobRules.order(gw.jobs())
            status = gw.status()
            msg = ""
        } catch (e: Throwable) {
            msg = friendly(e)
        }
    }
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
            delay(if (jobs.any { !it.status.terminal }) 3_000 else 10_000)
            refresh()
        }
    }

    PaneSwitch(
        openId != null,
        {
            Column(
                Modifier.fillMaxSize().padding(Spacing.gap),
                verticalArrangement = Arrangement.spacedBy(Spacing.gap),
            ) {
                TopBar("Browser jobs", onBack = onBack)
                if (msg.isNotEmpty()) InfoText(msg, color = Palette.danger)
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Spacing.small),
                ) {
                    KitButton("Start a job", { starting = true })
                    KitButton("Stop everything", { closing = true }, kind = ButtonKind.Ghost)
                    TextButton({ scope.launch { refresh() } }) { Text("Refresh") }
                }
                if (jobs.isEmpty()) {
                    InfoText("No browser jobs yet.")
                } else {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(Spacing.small)) {
                        // Keyed by id so rows keep their state when JobRules.order reshuffles
                        // them.
                        items(jobs, key = { it.id }) { j ->
                            KitCard {
                                Column(Modifier.fillMaxWidth().clickable { openId = j.id }) {
                                    Text(j.site, color = Palette.text, style = Palette.type.title)
                                    Text(j.task, color = Palette.muted, style = Palette.type.body)
                                    StatusPill(null, statusText(j), statusColor(j.status))
                                }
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
            confirmText = "Stop everything",
            onConfirm = {
                closing = false
                scope.launch {
                    try {
                        gw.closeAll()
                    } catch (e: Throwable) {
                        msg = friendly(e)
                    }
                    // Runs whether or not closeAll succeeded, so the list shows what the server
                    // actually did.
                    refresh()
                }
            },
            message = "Cancels every job, closes the browser sessions and pauses Keel Vault requests from the server.",
            destructive = true,
        )
    }
}

// ------------------------------------------------------------- jobs

private fun statusText(j: BrowserJob): String =
    if (j.status == JobStatus.AWAITING_APPROVAL) "needs approval"
    else j.status.name.lowercase().replace('_', ' ')

private fun statusColor(s: JobStatus): Color = when (s) {
    JobStatus.DONE -> Palette.success
    JobStatus.FAILED -> Palette.danger
    JobStatus.CANCELLED -> Palette.muted
    JobStatus.AWAITING_APPROVAL, JobStatus.NEEDS_HUMAN -> Palette.warning
    else -> Palette.accent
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
    var msg by remember(id) { mutableStateOf("") }
    var shot by remember(id) { mutableStateOf<Bitmap?>(null) }
    var control by remember(id) { mutableStateOf<Control>(Control.Idle) }
    var cred by remember(id) { mutableStateOf(CredStep.HINT) }
    var credUrl by remember(id) { mutableStateOf("") }

    LaunchedEffect(id) {
        while (true) {
            try {
                job = gw.job(id)
            } catch (e: Throwable) {
                msg = friendly(e)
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
                // The retry fires only on a resume that follows the Add in Keel Vault tap, which
                // set IN_VAULT. Other resumes leave the step alone.
                val next = cred.onResume()
                if (next == CredStep.RETRYING && cred == CredStep.IN_VAULT) {
                    cred = next
                    scope.launch {
                        try {
                            gw.retry(id)
                            onChanged()
                        } catch (e: Throwable) {
                            msg = friendly(e)
                        }
                        // Success or failure, the step returns to HINT, so the next resume will
                        // not retry again.
                        cred = CredStep.HINT
                    }
                }
            }
        }
        act?.lifecycle?.addObserver(obs)
        onDispose { act?.lifecycle?.removeObserver(obs) }
    }

    val j = job
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Spacing.gap),
        verticalArrangement = Arrangement.spacedBy(Spacing.gap),
    ) {
        // Falls back to "Job" both before the first fetch and when site is blank.
        TopBar(j?.site?.ifBlank { "Job" } ?: "Job", onBack = onBack)
        if (j == null) {
            // If the first fetch failed, its error shows instead of the loading text.
            InfoText(msg.ifBlank { "Loading" })
        } else {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.small),
            ) {
                StatusPill(null, statusText(j), statusColor(j.status))
            }
            Text(j.task, color = Palette.text, style = Palette.type.body)
            if (msg.isNotBlank()) InfoText(msg, color = Palette.warning)
            shot?.let { b ->
                Image(b.asImageBitmap(), null, Modifier.fillMaxWidth())
            } ?: InfoText(
                if (j.status.terminal) "No live view for a finished job." else "Waiting for the first frame",
            )
            val acts = JobRules.actions(j)
            if (JobAction.APPROVE_DENY in acts) {
                KitCard {
                    if (j.summary.isNotBlank()) Text(j.summary, color = Palette.text, style = Palette.type.body)
                    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
                        KitButton("Allow", {
                            scope.launch {
                                try {
                                    gw.allow(id)
                                    onChanged()
                                } catch (e: Throwable) {
                                    msg = friendly(e)
                                }
                            }
                        })
                        KitButton("Deny", {
                            scope.launch {
                                try {
                                    gw.deny(id)
                                    onChanged()
                                } catch (e: Throwable) {
                                    msg = friendly(e)
                                }
                            }
                        }, kind = ButtonKind.Ghost)
                    }
                }
            }
            if (JobAction.OPEN_VAULT in acts) {
                KitCard {
                    KitButton("Open Keel Vault", { openVault(ctx, null) { msg = it } })
                }
            }
            if (JobAction.ADD_CREDENTIAL in acts) {
                KitCard {
                    OutlinedTextField(
                        value = credUrl,
                        onValueChange = { credUrl = it },
                        label = { Text("Login page address") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    KitButton("Add in Keel Vault", {
                        // Set before opening the vault so the next ON_RESUME can move to a retry.
                        cred = CredStep.IN_VAULT
                        openVault(ctx, credUrl.ifBlank { null }?.let { originOf(it) }) { msg = it }
                    })
                }
            }
            if (j.status == JobStatus.NEEDS_HUMAN && j.awaiting == AwaitType.HUMAN) {
                InfoText(
                    "${j.summary.ifBlank { "The agent needs you." }} Use Take control.",
                    color = Palette.warning,
                )
            }
            if (j.result.isNotBlank()) {
                KitCard {
                    Text("Result", color = Palette.text, style = Palette.type.title)
                    Text(j.result, color = Palette.text, style = Palette.type.body)
                }
            }
            if (j.error.isNotBlank()) InfoText(j.error, color = Palette.danger)
            if (JobAction.TAKE_CONTROL in acts) {
                KitButton("Take control", {
                    control = control.begin()
                    // The request goes out only when begin() yields Starting. Any other result
                    // sends nothing.
                    if (control is Control.Starting) {
                        scope.launch {
                            try {
                                control = Control.Active(gw.takeControl(id))
                            } catch (e: Throwable) {
                                // A failed takeover goes back to Idle so the button can be tried
                                // again.
                                control = Control.Idle
                                msg = friendly(e)
                            }
                        }
                    }
                }, kind = ButtonKind.Tonal)
            }
            if (JobAction.CANCEL in acts) {
                KitButton("Cancel job", {
                    scope.launch {
                        try {
                            gw.cancel(id)
                            onChanged()
                        } catch (e: Throwable) {
                            msg = friendly(e)
                        }
                    }
                }, kind = ButtonKind.Ghost)
            }
            if (j.steps.isNotEmpty()) {
                Section("Steps", collapsible = true, expanded = false) {
                    // Only the 30 most recent steps are listed.
                    j.steps.takeLast(30).forEach { s ->
                        Text(s, color = Palette.muted, style = Palette.type.caption)
                    }
                }
            }
        }
    }

    (control as? Control.Active)?.let { a ->
        TakeoverDialog(
            url = a.url,
            viewOnly = false,
            onDone = {
                control = control.release()
                scope.launch {
                    try {
                        gw.releaseControl(id)
                    } catch (e: Throwable) {
                        msg = friendly(e)
                    }
                    // Idle is set even if the release call failed, so the dialog cannot reopen for
                    // a session the server may still hold.
                    control = Control.Idle
                    onChanged()
                }
            },
        )
    }
    // Shown only while control is Releasing.
    if (control is Control.Releasing) {
        InfoText("Releasing control")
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
    // then, nothing is selected until a pick from the menu.
    var selected by rememberSaveable { mutableStateOf(sites.firstOrNull()?.id ?: "") }
    var task by rememberSaveable { mutableStateOf("") }
    var err by remember { mutableStateOf("") }
    ConfirmDialog(
        title = "Start a browser job",
        onDismiss = onDismiss,
        confirmText = "Start",
        onConfirm = {
            if (selected.isBlank() || task.isBlank()) err = "Pick a site and describe the task"
            else scope.launch {
                try {
                    // onStarted closes this dialog and opens the new job's detail. On failure the
                    // dialog stays open with the error.
                    onStarted(gateway.start(selected, task))
                } catch (e: Throwable) {
                    err = friendly(e)
                }
            }
        },
        body = {
            var expanded by remember { mutableStateOf(false) }
            Box {
                TextButton({ expanded = true }) {
                    Text(selected)
                }
                DropdownMenu(expanded, { expanded = false }) {
                    sites.forEach { s ->
                        DropdownMenuItem(
                            text = { Text(s.id) },
                            onClick = { selected = s.id; expanded = false },
                        )
                    }
                }
            }
            OutlinedTextField(
                value = task,
                onValueChange = { task = it },
                label = { Text("What should it do?") },
                singleLine = false,
                minLines = 2,
                modifier = Modifier.fillMaxWidth(),
            )
            if (err.isNotEmpty()) InfoText(err, color = Palette.danger)
        },
    )
}

/** Full-screen live browser while the phone holds control of the job. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun TakeoverDialog(url: String, viewOnly: Boolean, onDone: () -> Unit) {
    // Back and outside taps are ignored. The button below is the only way out, and in JobDetail
    // that path always calls releaseControl.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(Spacing.small)) {
            AndroidView(
                factory = { c ->
                    WebView(c).apply {
                        // the remote browser view needs scripts to run
                        settings.javaScriptEnabled = true
                        // The factory runs once per view, so a later change to url does not reload
                        // the page.
                        loadUrl(url)
                    }
                },
                modifier = Modifier.fillMaxWidth().weight(1f),
            )
            KitButton(if (viewOnly) "Close" else "Done", onDone)
        }
    }
}

// ------------------------------------------------------ plumbing

/** Opens Keel Vault, at the origin's add-login link when one is given. */
private fun openVault(ctx: Context, origin: String?, onError: (String) -> Unit) {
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
private fun originOf(url: String): String =
    runCatching {
        // host excludes the port, and path and query are dropped.
        val uri = Uri.parse(url)
        "${uri.scheme}://${uri.host}"
    }.getOrDefault("")

/** Turns a gateway failure into a message for the screen. */
private fun friendly(e: Throwable): String = when (e) {
    is BrowserUnavailable -> e.message ?: "Not available yet on the server"
    is HttpStatusException -> if (e.statusCode == 429)
        "Too many failed attempts: the server locked this device out for a while."
        else e.message ?: "Server unreachable"
    else -> e.message ?: "Server unreachable"
}
