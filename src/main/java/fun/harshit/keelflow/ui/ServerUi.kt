/*
 * Builds the server events screen, which loads the server's data-point catalog and active watches
 * through ServerApi, lists the catalog filtered by a search and grouped by app, and creates
 * watches from a dialog. ServerScreen owns the shared state: catalog, watches, message and
 * selected entry. It passes that state to load, which fills it from a coroutine and either clears
 * the message or sets it from friendly. While an entry is selected, WatchDialog is shown. Its
 * onDone callback clears the selection, waits for a reload, then posts the success text. spec
 * turns the dialog's raw field text into a WatchSpec.
 */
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
import app.ui.AppTheme
import app.ui.ButtonStyle
import app.ui.ChipRow
import app.ui.CollapsibleSection
import app.ui.ConfirmDialog
import app.ui.InfoText
import app.ui.ListItem
import app.ui.SearchField
import app.ui.Spacing
import app.ui.TextField
import app.ui.TopBar
import `fun`.harshit.keelflow.engine.CatalogEntry
import `fun`.harshit.keelflow.engine.ServerWatches
import `fun`.harshit.keelflow.engine.WatchSpec
import `fun`.harshit.keelflow.providers.ServerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Human-readable message for a failed server call. */
internal fun friendly(e: Exception): String =
    when ((e as? HttpStatusException)?.statusCode) {
        // Only an HttpStatusException carries a status code. Any other exception, or an unlisted
        // code such as 500, reaches the else branch and uses its own message, or "Server
        // unreachable" when that message is null.
        423 -> "The server kill switch is on: writes are blocked."
        429 -> "Too many failed attempts: the server locked this device out for a while."
        401 -> "Token rejected."
        else -> e.message ?: "Server unreachable"
    }

// --- Server events -----------------------------------------------------------------------
// The server's data-point catalog grouped by app, its active watches and its kill switch.

@Composable
fun ServerScreen(onBack: () -> Unit, onPythonTriggers: () -> Unit) {
    // Coroutines launched here, including every load from this screen, are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // Only the search text uses rememberSaveable. The catalog, watches and message are lost when
    // the activity is recreated and come back empty until the next refresh.
    val search = rememberSaveable { mutableStateOf("") }
    val msg = remember { mutableStateOf("") }
    val catalog = remember { mutableStateOf<List<CatalogEntry>>(emptyList()) }
    val watches = remember { mutableStateOf<List<WatchSpec>>(emptyList()) }
    val selected = remember { mutableStateOf<CatalogEntry?>(null) }
    // The Job returned by load is dropped so the lambda fits ActionButton's () -> Unit callback.
    val refresh = { load(scope, catalog, watches, msg); Unit }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Spacing.wide),
        verticalArrangement = Arrangement.spacedBy(Spacing.wide),
    ) {
        TopBar("Server events", onBack = onBack)
        InfoText(
            "Every data point on your server can start a flow. A server watch evaluates a " +
                "condition there and queues an event; flows only react to triggers they " +
                "subscribed to, in dry-run first. The kill switch also stops the listener. " +
                "Watches expire after their lifetime.",
        )
        ActionButton("Refresh catalog and watches", refresh, style = ButtonStyle.Tonal)
        // The message is shown only when it is not blank, so a successful load that clears it also
        // hides this line.
        if (msg.value.isNotBlank()) InfoText(msg.value, color = AppTheme.danger)
        ActionButton(
            "Python triggers (server routes not live yet)",
            onPythonTriggers,
            style = ButtonStyle.Ghost,
        )

        // The placeholder counts every loaded entry, not just the ones matching the current
        // search.
        SearchField(search.value, { search.value = it }, placeholder = "Search ${catalog.value.size} data points")
        if (catalog.value.isEmpty()) {
            ListItem("Catalog not loaded", icon = "~", subtitle = "Tap refresh.")
        }
        // Match the search text anywhere in title, id, app or description.
        val shown = catalog.value.filter {
            // A blank search keeps every entry. Because the four fields are joined without a
            // separator, a match can also span the end of one field and the start of the next.
            search.value.isBlank() ||
                (it.title + it.id + it.app + it.description)
                    .contains(search.value, ignoreCase = true)
        }
        // Entries with a blank app fall into the "Other" group, and groupBy keeps groups in the
        // order their first entry appears.
        val grouped = shown.groupBy { it.app.ifBlank { "Other" } }
        for ((app, entries) in grouped) {
            // Sections start expanded only while a search is active, so matches are visible
            // without extra taps.
            CollapsibleSection(app, collapsible = true, initiallyExpanded = search.value.isNotBlank()) {
                CatalogEntryItems(entries, selected)
            }
        }

        // The watch section is left out entirely when the server reports no watches.
        if (watches.value.isNotEmpty()) {
            CollapsibleSection("Server watches") {
                WatchListContent(watches, scope, catalog, msg)
            }
        }

        CollapsibleSection(
            "Server kill switch",
            caption = "Blocks every write on the server (watch changes, emits). Reads and events keep working.",
        ) {
            KillSwitch(scope, msg)
        }
    }

    // The dialog sits outside the scrolling Column and exists only while an entry is selected;
    // dismissing it clears the selection.
    selected.value?.let { entry ->
        WatchDialog(entry, onDismiss = { selected.value = null }, friendly = ::friendly, onDone = { text ->
            selected.value = null
            // The reload clears the message, so the success text is shown once it is done.
            scope.launch { load(scope, catalog, watches, msg).join(); msg.value = text }
        })
    }
}

/**
 * Launches on the caller's scope and returns the Job so a caller can join it. The catalog is
 * stored before the watches are fetched. If the watch call fails, the new catalog stays, the old
 * watch list is kept and the message shows the error.
 */
internal fun load(
    scope: CoroutineScope,
    catalog: MutableState<List<CatalogEntry>>,
    watches: MutableState<List<WatchSpec>>,
    msg: MutableState<String>,
) = scope.launch {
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
    // The dialog has its own scope, so save and test calls still running are cancelled when the
    // dialog closes.
    val scope = rememberCoroutineScope()
    // Defaults to the entry's first listed condition even if it is not among the offered ones.
    // Only an entry with no conditions starts at "changed".
    val condition = rememberSaveable { mutableStateOf(entry.conditions.firstOrNull() ?: "changed") }
    val member = rememberSaveable { mutableStateOf("") }
    val memberOptions = remember { mutableStateOf<List<String>>(emptyList()) }
    // Extras are keyed by the condition's extra key. Values typed for one condition are kept when
    // switching to another, since only ConditionOptions receives params.
    val params = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Kept as text for the text fields and parsed only when the watch is built (see spec).
    val ttlDays = rememberSaveable { mutableStateOf("7") }
    // The default of 60 matches the cooldown fallback in spec.
    val cool = rememberSaveable { mutableStateOf("60") }
    val name = rememberSaveable { mutableStateOf(entry.title) }
    val err = remember { mutableStateOf<String?>(null) }
    // For example, an entry with id x and member y is watched as x.y. A blank member would leave
    // the id ending in a dot, which is why confirm refuses it.
    val family = entry.isFamily
    // A family entry is watched through one of its members.
    val targetId = if (family) "${entry.id}.${member.value}" else entry.id
    // Conditions the server knows; all of them when the entry lists none it knows.
    val offered = entry.conditions.filter { it in ServerWatches.CONDITIONS }
        .ifEmpty { ServerWatches.CONDITIONS.keys.toList() }

    // The title falls back to the id when the entry has no title, and the description is cut to
    // its first 220 characters.
    ConfirmDialog(
        title = entry.title.ifBlank { entry.id },
        onDismiss = onDismiss,
        onConfirm = {
            if (entry.isFamily && member.value.isBlank()) { err.value = "Pick a member first" } else {
                // onDone runs only after the server accepted the watch. On failure the dialog
                // stays open and shows the reason.
                saveWatch(scope, friendly, targetId, name, condition, params, cool, ttlDays, err, onDone)
            }
        },
        confirmLabel = "Create server watch",
        dismissLabel = "Close",
        message = entry.description.take(220),
        fields = {
            if (family) {
                // The member can be typed freely or set from the option chips below.
                OutlinedTextField(
                    value = member.value, onValueChange = { member.value = it },
                    label = { Text("Member") },
                    modifier = Modifier.fillMaxWidth(), singleLine = true,
                )
                // Receives the err and memberOptions states, so loaded options and any failure
                // show inside this dialog.
                ActionButton("Load members", { loadMembers(scope, entry, friendly, err, memberOptions) }, style = ButtonStyle.Ghost)
                ChipRow { MemberOptions(memberOptions.value, member) }
            }
            InfoText("Fire when")
            ChipRow { ConditionOptions(offered, condition, params) }
            // One value field per extra of the chosen condition; a field extra also offers the
            // entry's field names.
            ServerWatches.CONDITIONS[condition.value].orEmpty().forEach { (key, label) ->
                TextField(params.value[key] ?: "", { params.value = params.value + (key to it) }, label = label, singleLine = true)
                // Field-name chips appear only under an extra keyed "field", built from the names
                // of the entry's fields.
                if (key == "field") ChipRow { FieldOptions(entry.fields.map { it.name }, params) }
            }
            OutlinedTextField(value = name.value, onValueChange = { name.value = it },
                label = { Text("Name") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(value = ttlDays.value, onValueChange = { ttlDays.value = it },
                label = { Text("Stop watching after (days)") }, modifier = Modifier.fillMaxWidth(),
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            OutlinedTextField(value = cool.value, onValueChange = { cool.value = it },
                label = { Text("Cooldown between events (seconds)") }, modifier = Modifier.fillMaxWidth(),
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            ActionButton("Test against the current value", {
                // Gets the same inputs as saveWatch except onDone, so testing never closes the
                // dialog. Its outcome can only surface through err.
                testWatch(scope, friendly, targetId, name, condition, params, cool, ttlDays, err)
            }, style = ButtonStyle.Tonal)
            err.value?.let { if (it.isNotBlank()) InfoText(it, color = AppTheme.danger) }
        },
    )
}

/**
 * The watch built from the current field text. Days may be fractional, so 7 gives 604800 seconds
 * and 0.5 gives 43200. Text that doesn't parse falls back to 7 days, or to 60 seconds for the
 * cooldown.
 */
internal fun spec(
    dp: String,
    name: MutableState<String>,
    cond: MutableState<String>,
    params: MutableState<Map<String, String>>,
    cool: MutableState<String>,
    ttlDays: MutableState<String>,
): WatchSpec = WatchSpec(
    name = name.value, dataPoint = dp, condition = cond.value,
    params = params.value,
    cooldownSec = cool.value.toIntOrNull() ?: 60,
    ttlSec = ((ttlDays.value.toDoubleOrNull() ?: 7.0) * 86400).toInt(),
)
