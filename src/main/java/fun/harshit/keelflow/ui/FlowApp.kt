package `fun`.harshit.keelflow.ui

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import design.ButtonVariant
import design.DsButton
import design.DsCard
import design.DsChipRow
import design.DsConfirmDialog
import design.DsEmptyState
import design.DsField
import design.DsHeader
import design.DsIcons
import design.DsListRow
import design.DsNote
import design.DsTabs
import design.DsTheme
import design.SlidePane
import design.SlidePaneSetup
import design.Spacing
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
 * This formatter uses the device locale as it is when the file loads; it gives month abbreviation,
 * day and 24-hour time.
 */
private val timeFmt = SimpleDateFormat("MMM d HH:mm", Locale.getDefault())

@Composable
fun FlowApp() {
    var screen by rememberSaveable { mutableStateOf("home") }
    var editing by rememberSaveable { mutableStateOf<String?>(null) }
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // This counter only acts as a refresh key: bumping it invalidates the remember(tick) caches in
    // the lists below. It does not need to survive recreation.
    var tick by remember { mutableIntStateOf(0) }

    // Refresh the lists whenever a run gets logged
    DisposableEffect(Unit) {
        // The listener is kept in a val so that onDispose removes the same instance that was
        // added.
        val listener: () -> Unit = { tick++ }
        Rt.logListeners.add(listener)
        onDispose { Rt.logListeners.remove(listener) }
    }

    // A pending Nav.route is read during composition and then cleared, so each route is acted on
    // once. For example, "flow/a1" opens the editor for id "a1" on the home screen, "log" opens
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
        // Without this reset, every later recomposition would apply the same route again and undo
        // the user's navigation.
        Nav.route = null
    }

    Column(Modifier.fillMaxSize()) {
        // Any screen name not listed here, including an unknown route, falls back to the home
        // screen.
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
    SlidePaneSetup()
    SlidePane(
        editing != null,
        {
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Spacing.page),
                verticalArrangement = Arrangement.spacedBy(Spacing.page)
            ) {
                DsHeader("Keel Flow") {
                    TextButton({ go("safety") }) { Text("Safety") }
                    TextButton({ go("providers") }) { Text("Providers") }
                    TextButton({ go("server") }) { Text("Server") }
                    TextButton({ go("io") }) { Text("Import") }
                    TextButton({ go("browser") }) { Text("Browser") }
                }
                AssistantBanner(refresh)
                DsCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Safety", Modifier.weight(1f))
                        DsSwitchRowCompact(cfg.safetyEnabled) {
                            // This reads Rt.config at click time rather than cfg, so the toggle is
                            // applied to the current config and not a copy captured at
                            // composition.
                            val next = Rt.config.copy(safetyEnabled = it)
                            Rt.config = next
                            refresh()
                        }
                    }
                }
                // The warning appears only while Scheduler.exactOk reports that exact alarms are
                // unavailable.
                if (!Scheduler.exactOk(ctx)) {
                    DsNote(
                        "Exact alarms are off: schedules may be delayed by Android (Providers, Alarms & reminders).",
                        color = DsTheme.colors.warning
                    )
                }
                DsTabs(listOf("Flows", "Activity"), tab, onTab, null)
                if (tab == 0) {
                    FlowList(onEdit, go, tick, refresh)
                } else {
                    ActivityList(tick)
                }
            }
        },
        {
            // Closing the editor also refreshes, so the list reflects any edits.
            editing?.let { FlowEditor(it, onClose = { onEdit(null); refresh() }) }
        },
        null,
        0f
    )
}

@Composable
private fun AssistantBanner(onChanged: () -> Unit) {
    val ctx = LocalContext.current
    val handedOver = Rt.isHandedOver
    var confirmResume by remember { mutableStateOf(false) }
    // Whether the companion assistant app is installed
    val assistantInstalled = remember {
        // getPackageInfo throws when the package is absent, which maps to false. The result is
        // computed once while this banner stays composed.
        runCatching {
            ctx.packageManager.getPackageInfo("com.example.keelassistant", 0)
            true
        }.getOrDefault(false)
    }
    DsCard {
        if (handedOver) {
            Text("Keel Assistant runs your flows.")
            DsButton("Resume here", { confirmResume = true }, variant = ButtonVariant.Ghost)
        } else if (assistantInstalled) {
            Text("Keel Assistant is installed.")
        }
    }
    if (confirmResume) {
        DsConfirmDialog(
            "Resume Keel Flow here?",
            { confirmResume = false },
            "Resume",
            {
                confirmResume = false
                // Handover is cleared before onChanged so the refresh sees the new state.
                Rt.setHandover(false)
                onChanged()
            },
            message = "Only do this if Keel Assistant no longer runs your flows (use Give back there first). If both run, every flow would fire twice.",
            danger = true
        )
    }
}

@Composable
private fun DsSwitchRowCompact(checked: Boolean, onChange: (Boolean) -> Unit) {
    Switch(checked, onChange, Modifier.padding(Spacing.tight))
}

@Composable
private fun FlowList(onEdit: (String) -> Unit, go: (String) -> Unit, tick: Int, refresh: () -> Unit) {
    val ctx = LocalContext.current
    val flows = remember(tick) { Rt.flows() }
    var error by remember { mutableStateOf("") }
    if (!error.isBlank()) {
        DsNote(error, color = DsTheme.colors.warning)
    }
    if (flows.isEmpty()) {
        DsEmptyState(
            "*",
            "No flows yet",
            body = "Start from a template. Every new flow starts in dry-run: it only records what it would do.",
            action = "Browse templates",
            onAction = { go("templates") }
        )
    }
    for (flow in flows) {
        val last = remember(flow.id, tick) { Rt.db.lastRun(flow.id) }
        // The next run is recomputed when the enabled flag changes as well as on each refresh.
        val next = remember(flow.id, tick, flow.enabled) { Scheduler.nextRun(ctx, flow) }
        DsCard(onClick = { onEdit(flow.id) }) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(flow.name)
                    Text(last?.let { "Last: ${it.status}  ${timeFmt.format(Date(it.startedAt))}" } ?: "Never run")
                    next?.let { Text("Next: ${timeFmt.format(Date(it))}") }
                }
                DsSwitchRowCompact(flow.enabled) { on ->
                    runCatching { Rt.db.save(flow.copy(enabled = on)) }
                        .onSuccess {
                            error = ""
                            refresh()
                        }
                        .onFailure { error = it.message.orEmpty() }
                }
            }
        }
    }
    DsButton("New flow", {
        // The flow is saved before onEdit, so the id handed to the editor already exists in the
        // db.
        val flow = Flow(newId(), "New flow", createdAt = System.currentTimeMillis())
        Rt.db.save(flow)
        onEdit(flow.id)
        refresh()
    }, icon = DsIcons.add)
}

@Composable
private fun ActivityList(tick: Int) {
    // Filters are stored as enum names so rememberSaveable can keep them. valueOf only ever
    // receives names taken from values().
    var query by rememberSaveable { mutableStateOf("") }
    var statusFilter by rememberSaveable { mutableStateOf("") }
    var modeFilter by rememberSaveable { mutableStateOf("") }
    var open by remember { mutableStateOf<RunRecord?>(null) }
    var confirmClear by rememberSaveable { mutableStateOf(false) }
    val ctx = LocalContext.current
    // The log is queried again whenever the search, a filter or tick changes, and at most 150 runs
    // are returned. An empty filter string means no filter.
    val runs = remember(query, tick, statusFilter, modeFilter) {
        Rt.db.runs(
            query,
            statusFilter.takeIf { it.isNotEmpty() }?.let { RunStatus.valueOf(it) },
            null,
            modeFilter.takeIf { it.isNotEmpty() }?.let { RunMode.valueOf(it) },
            150
        )
    }

    DsField(query, { query = it }, null, "Search the log", null, false)
    DsChipRow(null) {
        FilterChip(statusFilter.isEmpty(), { statusFilter = "" }, { Text("Any status") })
        for (s in RunStatus.values()) {
            FilterChip(statusFilter == s.name, { statusFilter = s.name }, { Text(s.name) })
        }
    }
    DsChipRow(null) {
        FilterChip(modeFilter.isEmpty(), { modeFilter = "" }, { Text("Any mode") })
        for (m in RunMode.values()) {
            FilterChip(modeFilter == m.name, { modeFilter = m.name }, { Text(m.name) })
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.gap)) {
        DsButton("Export", {
            val text = runs.joinToString("\n\n") { r ->
                val err = if (!r.error.isBlank()) "\n  error: ${r.error}" else ""
                val steps = r.steps.joinToString("") { s -> "\n  - ${s.label}: ${s.status} ${s.detail}" }
                "${timeFmt.format(Date(r.startedAt))} | ${r.flowName} | ${r.mode} | ${r.status} | ${r.trigger} | ${r.finishedAt - r.startedAt} ms$err$steps"
            }
            // The shared text is capped at 200000 characters. Each entry's duration is finishedAt
            // minus startedAt; for example, 1000 and 1450 give "450 ms".
            ctx.startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.take(200000)),
                    "Export log"
                )
            )
        }, variant = ButtonVariant.Tonal)
        DsButton("Clear", { confirmClear = true }, variant = ButtonVariant.Ghost)
    }

    if (runs.isEmpty()) {
        DsEmptyState("-", "Nothing in the log", body = "Runs, skips and blocks show here with dry-run or real marked.")
    }
    for (r in runs) {
        val mode = if (r.mode == RunMode.DRY) "dry-run" else "real"
        val sim = if (r.simulated) " simulated" else ""
        // The list row shows only the first 100 characters of the error.
        val err = if (!r.error.isBlank()) "\n" + r.error.take(100) else ""
        DsListRow(
            "${r.flowName}  ${r.status}",
            subtitle = "${timeFmt.format(Date(r.startedAt))}  $mode$sim  ${r.trigger}  ${r.finishedAt - r.startedAt} ms$err",
            onClick = { open = r }
        )
    }

    open?.let { RunResultSheet(it) { open = null } }

    if (confirmClear) {
        DsConfirmDialog(
            "Clear the whole log?",
            { confirmClear = false },
            "Clear",
            {
                Rt.db.clearRuns()
                confirmClear = false
                // This notifies every log listener, including the one FlowApp registered, so tick
                // is bumped and the emptied log is re-read.
                for (listener in Rt.logListeners) listener()
            },
            danger = true
        )
    }
}
