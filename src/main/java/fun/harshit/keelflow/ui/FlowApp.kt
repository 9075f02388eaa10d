/*
 * Hosts the app's top-level navigation: a saveable screen string picks which screen composes, with
 * the home screen as the default. A pending Nav.route is read during composition and mapped onto
 * screen, tab or the flow being edited, then cleared. A tick counter is the shared refresh signal:
 * log listeners, list actions and the import screen bump it, and the lists re-query the runtime
 * whenever it changes. The home screen switches between the flow list and the run log, and shows
 * an editing pane when a flow id is set.
 */
package `fun`.harshit.keelflow.ui

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.ui.ActionButton
import `fun`.harshit.keelflow.HandoffProvider
import app.ui.AppIcons
import app.ui.AppTheme
import app.ui.ButtonStyle
import app.ui.Card
import app.ui.ChipRow
import app.ui.ConfirmDialog
import app.ui.EmptyState
import app.ui.InfoText
import app.ui.ListItem
import app.ui.SearchField
import app.ui.SegmentedControl
import app.ui.SlidePane
import app.ui.Spacing
import app.ui.TopBar
import `fun`.harshit.keelflow.Nav
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.RunMode
import `fun`.harshit.keelflow.engine.RunRecord
import `fun`.harshit.keelflow.engine.RunStatus
import `fun`.harshit.keelflow.runtime.Rt
import `fun`.harshit.keelflow.runtime.Scheduler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shared formatter for run start times in the list and the export, rendering a start time as, say,
 * "Mar 3 14:05"; the locale is taken once when the formatter is created.
 */
internal val timeFmt = SimpleDateFormat("MMM d HH:mm", Locale.getDefault())

@Composable
fun FlowApp() {
    // Screen names are plain strings; "home" and any unmatched name both fall to HomeScreen in the
    // when below.
    var screen by rememberSaveable { mutableStateOf("home") }
    var editing by rememberSaveable { mutableStateOf<String?>(null) }
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // Refresh counter used as a remember key by the lists; it is not saved, so it restarts at 0
    // after recreation.
    var tick by remember { mutableIntStateOf(0) }

    // Refresh the lists whenever a run gets logged
    DisposableEffect(Unit) {
        // Each logged run bumps tick, which makes FlowList and ActivityList reload their data.
        val listener: () -> Unit = { tick++ }
        Rt.logListeners.add(listener)
        // Its result serves as the dispose handler that DisposableEffect requires.
        LogListenerEffect(listener)
    }

    // Deep links are handled here: "flow/abc" opens flow abc in the editor on home, "log" selects
    // the Activity tab, and any other value becomes the screen name.
    Nav.route?.let { r ->
        when {
            r.startsWith("flow/") -> {
                editing = r.removePrefix("flow/")
                screen = "home"
            }
            r == "log" -> {
                tab = 1
                screen = "home"
            }
            else -> screen = r
        }
        // Clearing the route makes it apply once; otherwise every recomposition would force the
        // screen back to it.
        Nav.route = null
    }

    Column(Modifier.fillMaxSize()) {
        // The Python screen backs out to the server screen, and the server screen can open it, so
        // those two form their own stack.
        when (screen) {
            "templates" -> TemplatesScreen({ screen = "home" }, { editing = it; screen = "home" })
            "io" -> ImportExportScreen({ screen = "home" }, { editing = it; screen = "home"; tick++ })
            "providers" -> ProvidersScreen({ screen = "home" })
            "safety" -> SafetyScreen({ screen = "home" })
            "python" -> PythonScreen({ screen = "server" })
            "server" -> ServerScreen({ screen = "home" }, { screen = "python" })
            "browser" -> BrowserScreen({ screen = "home" })
            else -> HomeScreen(tab = tab, onTab = { tab = it }, editing = editing, onEdit = { editing = it }, go = { screen = it }, tick = tick, refresh = { tick++ })
        }
    }
}

@Composable
private fun HomeScreen(tab: Int, onTab: (Int) -> Unit, editing: String?, onEdit: (String?) -> Unit, go: (String) -> Unit, tick: Int, refresh: () -> Unit) {
    val ctx = LocalContext.current
    val cfg = Rt.config
    // The first content is the home list and the second is the editor; editing != null is passed
    // to choose between them.
    SlidePane(
        editing != null,
        {
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Spacing.wide),
                verticalArrangement = Arrangement.spacedBy(Spacing.wide)
            ) {
                TopBar("Keel Flow") { HomeNavContent(go) }
                AssistantBanner(Rt.isHandedOver, refresh)
                Card { KillSwitchContent(cfg, refresh) }
                // Warn when exact alarms are unavailable, since scheduled flows may then run late.
                if (!Scheduler.exactOk(ctx)) {
                    InfoText(
                        "Exact alarms are off: schedules may be delayed by Android (Providers, Alarms & reminders).",
                        color = AppTheme.warning
                    )
                }
                SegmentedControl(listOf("Flows", "Activity"), tab, onTab)
                // Tab 0 is Flows and any other value shows the Activity log.
                if (tab == 0) {
                    FlowList(onEdit, go, tick, refresh)
                } else {
                    ActivityList(tick)
                }
            }
        },
        {
            EditingContent(editing, onEdit, refresh)
        }
    )
}

@Composable
private fun AssistantBanner(handedOver: Boolean, onChanged: () -> Unit) {
    val ctx = LocalContext.current
    val confirmResume = remember { mutableStateOf(false) }
    // Whether the companion assistant app is installed
    val assistantInstalled = remember {
        runCatching {
            ctx.packageManager.getPackageInfo(HandoffProvider.ASSISTANT, 0)
            true
        }.getOrDefault(false)
    }
    Card { AssistantBannerContent(handedOver, assistantInstalled, ctx, confirmResume) }
    if (confirmResume.value) {
        ConfirmDialog(
            "Resume Keel Flow here?",
            { confirmResume.value = false },
            "Resume",
            {
                confirmResume.value = false
                // Take flow running back from the assistant, then bump tick so the banner and
                // lists redraw.
                Rt.setHandover(false)
                onChanged()
            },
            message = "Only do this if Keel Assistant no longer runs your flows (use Give back there first). If both run, every flow would fire twice.",
            danger = true
        )
    }
}

@Composable
internal fun DsSwitchRowCompact(checked: Boolean, onChange: (Boolean) -> Unit) {
    // Compact switch with tight padding, for use inside rows.
    Switch(checked, onChange, Modifier.padding(Spacing.tight))
}

@Composable
private fun FlowList(onEdit: (String) -> Unit, go: (String) -> Unit, tick: Int, refresh: () -> Unit) {
    val ctx = LocalContext.current
    // Keyed on tick, so the flow list is re-read after any refresh.
    val flows = remember(tick) { Rt.flows() }
    // Holds an error message that the rows can set; a blank value hides the warning.
    val error = remember { mutableStateOf("") }
    if (!error.value.isBlank()) {
        InfoText(error.value, color = AppTheme.warning)
    }
    // The empty state appears above the New flow button, which is still shown.
    if (flows.isEmpty()) {
        EmptyState(
            "*",
            "No flows yet",
            body = "Start from a template. Every new flow starts in dry-run: it only records what it would do.",
            actionLabel = "Browse templates",
            onAction = { go("templates") }
        )
    }
    for (flow in flows) {
        val last = remember(flow.id, tick) { Rt.db.lastRun(flow.id) }
        // Also keyed on enabled, so toggling a flow recomputes its next run time.
        val next = remember(flow.id, tick, flow.enabled) { Scheduler.nextRun(ctx, flow) }
        Card(onClick = { onEdit(flow.id) }) { FlowListRow(flow, refresh, error, next, last) }
    }
    ActionButton("New flow", {
        // The flow is saved before the editor opens, so the editor and the refreshed list both
        // find it.
        val flow = Flow(newId(), "New flow", createdAt = System.currentTimeMillis())
        Rt.db.save(flow)
        onEdit(flow.id)
        refresh()
    }, leadingIcon = AppIcons.Add)
}

@Composable
private fun ActivityList(tick: Int) {
    var query by rememberSaveable { mutableStateOf("") }
    // Filters hold enum names as strings so they survive recreation; an empty string means no
    // filter.
    val statusFilter = rememberSaveable { mutableStateOf("") }
    val modeFilter = rememberSaveable { mutableStateOf("") }
    var open by remember { mutableStateOf<RunRecord?>(null) }
    var confirmClear by rememberSaveable { mutableStateOf(false) }
    val ctx = LocalContext.current
    // Any change to the query, a filter or tick re-queries the log, capped by the 150 argument.
    val runs = remember(query, tick, statusFilter.value, modeFilter.value) {
        Rt.db.runs(
            query,
            statusFilter.value.takeIf { it.isNotEmpty() }?.let { RunStatus.valueOf(it) },
            null,
            modeFilter.value.takeIf { it.isNotEmpty() }?.let { RunMode.valueOf(it) },
            150
        )
    }

    SearchField(query, { query = it }, placeholder = "Search the log")
    ChipRow { RunStatusFilterChips(statusFilter) }
    ChipRow { RunModeFilterChips(modeFilter) }
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.regular)) {
        ActionButton("Export", {
            // Each run becomes one block, e.g. "Mar 3 14:05 | Backup | DRY | status | trigger |
            // 1200 ms", followed by an error line and one line per step; blocks are separated by a
            // blank line.
            val text = runs.joinToString("\n\n") { r ->
                val err = if (!r.error.isBlank()) "\n  error: ${r.error}" else ""
                val steps = r.steps.joinToString("") { s -> "\n  - ${s.label}: ${s.status} ${s.detail}" }
                "${timeFmt.format(Date(r.startedAt))} | ${r.flowName} | ${r.mode} | ${r.status} | ${r.trigger} | ${r.finishedAt - r.startedAt} ms$err$steps"
            }
            ctx.startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.take(200000)),
                    "Export log"
                )
            )
        }, style = ButtonStyle.Tonal)
        ActionButton("Clear", { confirmClear = true }, style = ButtonStyle.Ghost)
    }

    if (runs.isEmpty()) {
        EmptyState("-", "Nothing in the log", body = "Runs, skips and blocks show here with dry-run or real marked.")
    }
    for (r in runs) {
        // Any mode other than DRY is labelled real.
        val mode = if (r.mode == RunMode.DRY) "dry-run" else "real"
        val sim = if (r.simulated) " simulated" else ""
        // Only the first 100 characters of an error appear in the list subtitle.
        val err = if (!r.error.isBlank()) "\n" + r.error.take(100) else ""
        ListItem(
            "${r.flowName}  ${r.status}",
            subtitle = "${timeFmt.format(Date(r.startedAt))}  $mode$sim  ${r.trigger}  ${r.finishedAt - r.startedAt} ms$err",
            onClick = { open = r }
        )
    }

    // The chosen run is kept only in memory, so the sheet closes on recreation; dismissing it sets
    // open back to null.
    open?.let { RunResultSheet(it) { open = null } }

    if (confirmClear) {
        ConfirmDialog(
            "Clear the whole log?",
            { confirmClear = false },
            "Clear",
            {
                // After clearing, the log listeners are called directly, so FlowApp's tick bumps
                // and this list reloads as empty.
                Rt.db.clearRuns()
                confirmClear = false
                for (listener in Rt.logListeners) listener()
            },
            danger = true
        )
    }
}
