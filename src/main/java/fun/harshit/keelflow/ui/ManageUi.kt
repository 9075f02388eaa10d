/*
 * Holds the management screens: safety, templates, import and export, providers and Python
 * triggers. Page wraps each one in a scrolling column under a top bar. PERMS pairs each permission
 * row's id, title and explanation with a lambda that reads the live grant state from a Context
 * each time it is called. Templates and import both save a new flow, call ensureToken on it, and
 * only then pass its id to the caller's callback. Backup, import and export each show their
 * outcome in local message state drawn under their own section, and IntField is a shared number
 * input.
 */
package `fun`.harshit.keelflow.ui

import android.Manifest
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.ui.ActionButton
import app.ui.AppTheme
import app.ui.ButtonStyle
import app.ui.Card
import app.ui.CollapsibleSection
import app.ui.InfoText
import app.ui.ListItem
import app.ui.MenuItem
import app.ui.OverflowMenu
import app.ui.Spacing
import app.ui.TextField
import app.ui.TopBar
import `fun`.harshit.keelflow.data.BackupExport
import `fun`.harshit.keelflow.engine.FlowFormatException
import `fun`.harshit.keelflow.engine.FlowJson
import `fun`.harshit.keelflow.engine.ShareText
import `fun`.harshit.keelflow.runtime.Rt
import `fun`.harshit.keelflow.runtime.Scheduler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each row's check reads the live grant state from a Context. Runtime permissions that only exist
 * from a given API level (POST_NOTIFICATIONS at 33, BLUETOOTH_CONNECT at 31) count as granted on
 * older versions.
 */
internal val PERMS = listOf(
    PermRow("notifications", "Notifications",
        "To show approvals, safety alerts and the notifications your flows post.",
        { c -> Build.VERSION.SDK_INT < 33 ||
            c.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED }),
    PermRow("exact", "Alarms and reminders (exact alarms)",
        "So schedules run on time. Without it Android may delay them by minutes.",
        { c -> Scheduler.exactOk(c) }),
    PermRow("listener", "Notification access",
        "Only for flows that react to other apps' notifications. If the switch is greyed out: " +
            "App info, three dots, Allow restricted settings.",
        { c ->
            // Packages whose notification listeners the user has enabled.
            val enabled = Settings.Secure.getString(c.contentResolver, "enabled_notification_listeners")
            // The setting is a ':'-separated list of flattened component names. A null setting
            // leaves the set empty, so the check reports false.
            val packages = HashSet<String>()
            // A segment without a '/' unflattens to null and is skipped, so an empty setting or a
            // stray separator adds no package.
            enabled?.split(":")?.forEach { s ->
                ComponentName.unflattenFromString(s)?.let { packages.add(it.packageName) }
            }
            // The match is by package, so any listener component of this app counts as enabled.
            c.packageName in packages
        }),
    PermRow("dnd", "Do Not Disturb access", "Only for the 'Do not disturb' action.",
        { c -> (c.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .isNotificationPolicyAccessGranted }),
    PermRow("calendar", "Calendar (read)", "Only for 'event starting' triggers and the agenda action.",
        { c -> c.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED }),
    PermRow("bluetooth", "Nearby devices", "Only to read the Bluetooth device name in Bluetooth triggers.",
        { c -> Build.VERSION.SDK_INT < 31 ||
            c.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED }),
)

/**
 * Only puts SafetyContent inside the shared Page shell; the caller's onBack handles navigation.
 */
@Composable fun SafetyScreen(onBack: () -> Unit) =
    Page("Safety", onBack) { SafetyContent() }

/**
 * On a tap, the flow is saved and ensureToken runs before onCreated receives the id, so the caller
 * is handed a flow that has already gone through both calls.
 */
@Composable fun TemplatesScreen(onBack: () -> Unit, onCreated: (String) -> Unit) =
    Page("Templates", onBack) {
        InfoText("Each template creates a switched-off, dry-run flow you can edit. Nothing runs until you " +
            "switch it on, and nothing sensitive runs for real until you confirm.")
        // build is called again on every tap, so tapping a card twice goes through save and
        // ensureToken twice.
        PRESETS.forEach { p ->
            Card(onClick = {
                val f = p.build()
                Rt.db.save(f)
                ensureToken(f)
                onCreated(f.id)
            }) {
                Text(p.title, color = AppTheme.text, style = AppTheme.type.title)
                Text(p.blurb, color = AppTheme.textMuted, style = AppTheme.type.body)
                // The needs text is shown as given after the "Needs: " prefix, with nothing
                // checking it against PERMS.
                Text("Needs: " + p.needs, color = AppTheme.accent, style = AppTheme.type.caption)
            }
        }
    }

/**
 * The three sections share ctx, the share helper and the save launcher declared below, and each
 * writes only its own message.
 */
@Composable fun ImportExportScreen(onBack: () -> Unit, onImported: (String) -> Unit) =
    Page("Import and export", onBack) {
        val ctx = LocalContext.current
        // The pasted text is saveable and survives rotation. The two messages use plain remember
        // and reset.
        var text by rememberSaveable { mutableStateOf("") }
        var msg by remember { mutableStateOf("") }
        var backupMsg by remember { mutableStateOf("") }

        // Wraps any text in a plain-text ACTION_SEND inside a system chooser, so export rows and
        // Share backup use the same path.
        fun share(s: String) {
            ctx.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, s), "Share"))
        }

        // The launcher is registered on every composition, before any section that can launch it.
        val save = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
            if (uri != null) {
                // A null uri means the picker was cancelled, which leaves backupMsg unchanged;
                // otherwise both success and any failure, including a failed write, replace the
                // message.
                backupMsg = try {
                    // The backup is built after the user has picked a location, not when the
                    // button is tapped.
                    val r = BackupExport.build()
                    // Mode "wt" truncates, so overwriting an existing, longer file leaves no old
                    // bytes at the end.
                    ctx.contentResolver.openOutputStream(uri, "wt")!!.use { it.write(r.text.toByteArray()) }
                    "Saved ${r.flows} flows and ${r.runs} runs."
                } catch (e: Exception) {
                    "Could not save: ${e.message}"
                }
            }
        }

        CollapsibleSection("Back up everything",
            caption = "One JSON file with all flows (with their switches and modes), triggers, run history and " +
                "settings. Tokens and secrets are never included. Save it somewhere safe or share it.") {
            // When lastNote returns null, the last-backup line is left out.
            BackupExport.lastNote()?.let { note ->
                Text("Last backup: $note", color = AppTheme.textMuted, style = AppTheme.type.caption)
            }
            // The suggested name is only a default for the document picker; a save at 09:05 gives
            // a name ending in "-0905.json".
            ActionButton("Save backup file", {
                // Locale.US keeps the date digits ASCII whatever the device locale is.
                save.launch("keelflow-backup-" +
                    SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date()) + ".json")
            })
            ActionButton("Share backup", {
                // This path builds the whole backup at tap time, before the size check, so a
                // refused backup has still been fully built.
                val r = BackupExport.build()
                // Very large backups do not fit through a share intent; they have to go to a file.
                if (r.text.length > 200000) {
                    // The limit counts characters, not bytes: 200000 characters are shared and
                    // 200001 are refused with this message.
                    backupMsg = "The backup is large (${r.runs} runs). Use Save backup file instead."
                } else {
                    share(r.text)
                }
            }, style = ButtonStyle.Tonal)
            // Because backupMsg uses plain remember, the message stays until the next backup
            // action or until the screen leaves composition.
            if (backupMsg.isNotBlank()) InfoText(backupMsg)
        }

        CollapsibleSection("Import",
            caption = "Paste a flow as JSON or a keelflow:v1: line. Imported flows are always off and in dry-run, " +
                "and get a new secret token.") {
            TextField(text, { text = it }, label = "Flow JSON or share text")
            ActionButton("Import", {
                // Only FlowFormatException becomes a message here. Any other exception from
                // import, save or ensureToken is not caught by this block.
                msg = try {
                    // Each attempt gets a fresh id and the current time, so importing the same
                    // text twice gives two separate flows.
                    val f = FlowJson.import(text, newId(), System.currentTimeMillis())
                    Rt.db.save(f)
                    ensureToken(f)
                    // onImported runs before msg is assigned, so the success text is set even if
                    // the callback navigates away.
                    onImported(f.id)
                    "Imported " + f.name
                } catch (e: FlowFormatException) {
                    // An exception with no message falls back to "Not a flow".
                    e.message ?: "Not a flow"
                }
            })
            if (msg.isNotBlank()) InfoText(msg)
        }

        CollapsibleSection("Export", caption = "Exports never contain tokens or the real-mode confirmation.") {
            // The list is read from Rt.flows() on every recomposition, and each row offers two
            // share formats through the same share helper.
            Rt.flows().forEach { f ->
                ListItem(f.name, subtitle = "${f.triggers.size} triggers, ${f.steps.size} steps", trailing = {
                    OverflowMenu(listOf(
                        MenuItem("Share as text line", { share(ShareText.encode(f)) }),
                        MenuItem("Share as JSON", { share(FlowJson.toText(f, false)) }),
                    ))
                })
            }
        }
    }

/**
 * Only puts ProvidersContent inside the shared Page shell.
 */
@Composable fun ProvidersScreen(onBack: () -> Unit) =
    Page("Providers", onBack) { ProvidersContent() }

/**
 * Only puts PythonContent inside the shared Page shell.
 */
@Composable fun PythonScreen(onBack: () -> Unit) =
    Page("Python triggers", onBack) { PythonContent() }

/** Number field that keeps the typed text and reports only values that parse as an Int. */
@Composable internal fun IntField(label: String, value: Int, onValueChange: (Int) -> Unit) {
    // Keyed by label, so each field restores its own typed text. A later change to value does not
    // replace text already in the field.
    var s by rememberSaveable(label) { mutableStateOf(value.toString()) }
    // numeric = true is passed to TextField, but only the toIntOrNull check below decides what is
    // reported.
    TextField(s, {
        s = it
        // Text that does not parse, such as "" or "-", stays visible without reporting. Typing
        // "12a" after "12" leaves 12 as the last reported value.
        it.toIntOrNull()?.let(onValueChange)
    }, label = label, numeric = true, monospace = false)
}

/** Scrolling screen with a top bar and evenly spaced content. */
@Composable private fun Page(title: String, onBack: () -> Unit, content: @Composable () -> Unit) {
    // Padding comes after verticalScroll, so the padding scrolls along with the content.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Spacing.wide),
        verticalArrangement = Arrangement.spacedBy(Spacing.wide),
    ) {
        // The top bar sits inside the scrolling column, so it scrolls off with the content and is
        // not pinned.
        TopBar(title, onBack = onBack)
        content()
    }
}
