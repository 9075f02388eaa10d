package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import app.sync.HttpStatusException
import app.ui.ActionButton
import app.ui.ButtonStyle
import app.ui.CollapsibleSection
import app.ui.ConfirmDialog
import app.ui.InfoText
import app.ui.ListItem
import app.ui.PageSpacing
import app.ui.SelectableRow
import app.ui.TopBar
import app.ui.islandColors
import `fun`.harshit.keelflow.engine.CatalogEntry
import `fun`.harshit.keelflow.engine.ServerWatches
import `fun`.harshit.keelflow.engine.WatchSpec
import `fun`.harshit.keelflow.providers.ServerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Human-readable message for a failed server call. */
private fun friendly(e: Exception): String =
    when ((e as? HttpStatusException)?.statusCode) {
        // Only these status codes get a fixed text. Other failures show the exception message, or
        // "Server unreachable" when the message is null.
        423 -> "The server kill switch is on: writes are blocked."
        429 -> "Too many failed attempts: the server locked this device out for a while."
        401 -> "Token rejected."
        else -> e.message ?: "Server unreachable"
    }

// --- Server events -----------------------------------------------------------------------
// The server's data-point catalog grouped by app, its active watches and its kill switch.

@Composable
fun ServerScreen(onBack: () -> Unit, onPythonTriggers: () -> Unit) {
    val scope = rememberCoroutineScope()
    val search = rememberSaveable { mutableStateOf("") }
    val msg = remember { mutableStateOf("") }
    // These lists are not saved across recreation, unlike the search text. Nothing loads them on
    // entry, so the screen stays empty until refresh is tapped.
    val catalog = remember { mutableStateOf<List<CatalogEntry>>(emptyList()) }
    val watches = remember { mutableStateOf<List<WatchSpec>>(emptyList()) }
    val selected = remember { mutableStateOf<CatalogEntry?>(null) }
    // The trailing Unit drops the Job returned by load, so refresh fits a () -> Unit click
    // handler.
    val refresh = { load(scope, catalog, watches, msg); Unit }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(PageSpacing),
        verticalArrangement = Arrangement.spacedBy(PageSpacing),
    ) {
        TopBar("Server events", onBack = onBack)
        InfoText(
            "Every data point on your server can start a flow. A server watch evaluates a " +
                "condition there and queues an event; flows only react to triggers they " +
                "subscribed to, in dry-run first. The kill switch also stops the listener. " +
                "Watches expire after their lifetime.",
        )
        ActionButton("Refresh catalog and watches", refresh, style = ButtonStyle.Tonal)
        if (msg.value.isNotBlank()) InfoText(msg.value, color = islandColors().error)
        ActionButton(
            "Python triggers (server routes not live yet)",
            onPythonTriggers,
            style = ButtonStyle.Ghost,
        )

        SelectableRow(
            search.value, { search.value = it },
            null,
            "Search ${catalog.value.size} data points",
            null,
            false,
        )
        if (catalog.value.isEmpty()) {
            ListItem("~", "Catalog not loaded", subtitle = "Tap refresh.")
        }
        // Match the search text anywhere in title, id, app or description.
        val shown = catalog.value.filter {
            // The fields are joined with no separator. A match can therefore span two fields, for
            // example the end of the title plus the start of the id.
            search.value.isBlank() ||
                (it.title + it.id + it.app + it.description)
                    .contains(search.value, ignoreCase = true)
        }
        // Entries with a blank app are grouped under "Other".
        val grouped = shown.groupBy { it.app.ifBlank { "Other" } }
        for ((app, entries) in grouped) {
            // Sections open by default only while a search is active, so matches are visible
            // without tapping.
            CollapsibleSection(app, compact = true, defaultExpanded = search.value.isNotBlank()) {
                entries.forEach { e ->
                    ListItem(
                        icon = "+",
                        title = e.title,
                        subtitle = e.description,
                        onClick = { selected.value = e },
                    )
                }
            }
        }

        if (watches.value.isNotEmpty()) {
            CollapsibleSection("Server watches") {
                watches.value.forEach { w ->
                    ListItem("~", w.name, subtitle = w.conditionType)
                }
            }
        }

        CollapsibleSection(
            "Server kill switch",
            subtitle = "Blocks every write on the server (watch changes, emits). Reads and events keep working.",
        ) {
            KillSwitch(scope, msg)
        }
    }

    // After a watch is created, the dialog closes and both lists are reloaded so the new watch
    // appears.
    selected.value?.let { entry ->
        WatchDialog(entry, onDismiss = { selected.value = null }, friendly = ::friendly, onDone = {
            msg.value = it
            selected.value = null
            load(scope, catalog, watches, msg)
        })
    }
}

private fun load(
    scope: CoroutineScope,
    catalog: MutableState<List<CatalogEntry>>,
    watches: MutableState<List<WatchSpec>>,
    msg: MutableState<String>,
) = scope.launch {
    // The catalog is fetched before the watches. If the catalog call fails, the watches are not
    // fetched. If the watches call fails, the new catalog is kept. The message is cleared only
    // when both calls succeed.
    try { catalog.value = ServerApi.catalog(); watches.value = ServerApi.watches(); msg.value = "" }
    catch (e: Exception) { msg.value = friendly(e) }
}

@Composable
private fun WatchDialog(
    entry: CatalogEntry,
    onDismiss: () -> Unit,
    friendly: (Exception) -> String,
    onDone: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Starts on the entry's first listed condition, or "changed" when it lists none.
    val condition = rememberSaveable { mutableStateOf(entry.conditions.firstOrNull() ?: "changed") }
    val member = rememberSaveable { mutableStateOf("") }
    val memberOptions = remember { mutableStateOf<List<String>>(emptyList()) }
    val params = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Kept as text for the text fields and parsed only on confirm.
    val ttlDays = rememberSaveable { mutableStateOf("7") }
    val interval = rememberSaveable { mutableStateOf("60") }
    val name = rememberSaveable { mutableStateOf(entry.title) }
    val err = remember { mutableStateOf("") }
    // For a family entry the target id is "<entry id>.<member>". Confirm refuses a blank member,
    // so the id is never sent with an empty member part.
    val family = entry.isFamily()
    // A family entry is watched through one of its members.
    val targetId = if (family) "${entry.id}.${member.value}" else entry.id
    // Conditions the server knows; all of them when the entry lists none it knows.
    val offered = entry.conditions.filter { it in ServerWatches.CONDITIONS }
        .ifEmpty { ServerWatches.CONDITIONS.keys.toList() }

    ConfirmDialog(
        title = entry.title.ifBlank { entry.id },
        onDismiss = onDismiss,
        onConfirm = {
            if (entry.isFamily() && member.value.isBlank()) { err.value = "Pick a member first" } else {
                scope.launch {
                    // Built at confirm time from the current field text. Days may be fractional,
                    // so 7 gives 604800 seconds and 0.5 gives 43200. Text that doesn't parse falls
                    // back to 7 days, or to 60 seconds for the interval.
                    val body = WatchSpec(
                        name = name.value, targetId = targetId, conditionType = condition.value,
                        params = params.value,
                        intervalSeconds = interval.value.toIntOrNull() ?: 60,
                        ttlSeconds = ((ttlDays.value.toDoubleOrNull() ?: 7.0) * 86400).toInt(),
                    )
                    // onDone runs only after the server accepted the watch. On failure the dialog
                    // stays open and shows the mapped error.
                    try { ServerApi.createWatch(body); onDone("Watch started") }
                    catch (e: Exception) { err.value = friendly(e) }
                }
            }
        },
        confirmLabel = "Create server watch",
        dismissLabel = "Close",
        body = entry.description.take(220),
        fields = {
            if (family) {
                OutlinedTextField(
                    value = member.value, onValueChange = { member.value = it },
                    label = { Text("Member") },
                    modifier = Modifier.fillMaxWidth(), singleLine = true,
                )
                memberOptions.value.forEach { m ->
                    ActionButton(
                        m, { member.value = m },
                        style = if (member.value == m) ButtonStyle.Tonal else ButtonStyle.Ghost,
                    )
                }
            }
            InfoText("Fire when")
            offered.forEach { t ->
                ActionButton(
                    ServerWatches.CONDITIONS[t] ?: t, { condition.value = t },
                    style = if (condition.value == t) ButtonStyle.Tonal else ButtonStyle.Ghost,
                )
            }
            OutlinedTextField(value = name.value, onValueChange = { name.value = it },
                label = { Text("Name") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(value = ttlDays.value, onValueChange = { ttlDays.value = it },
                label = { Text("Stop watching after (days)") }, modifier = Modifier.fillMaxWidth(),
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            OutlinedTextField(value = interval.value, onValueChange = { interval.value = it },
                label = { Text("Check every (seconds)") }, modifier = Modifier.fillMaxWidth(),
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            if (err.value.isNotBlank()) InfoText(err.value, color = islandColors().error)
        },
    )
}
