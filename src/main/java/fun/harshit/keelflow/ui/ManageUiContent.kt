/*
 * Composable bodies for the Providers and Safety screens, plus small helpers for list text and
 * config writes. In ProvidersContent an integer tick drives re-checks: each permission row's
 * granted state is remembered against it, so a permission result, a "Check again" tap or a
 * finished provider refresh re-evaluates every row. External providers are refreshed on the IO
 * dispatcher and the resulting statuses replace the cached listing. SafetyContent re-reads
 * Rt.config whenever its tick changes, and each edit hands the current config and the tick to a
 * setter. applyConfig stores a config on Rt and bumps the tick, which closes that loop.
 */
package `fun`.harshit.keelflow.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import app.ui.ActionButton
import app.ui.AppTheme
import app.ui.Badge
import app.ui.ButtonStyle
import app.ui.CollapsibleSection
import app.ui.InfoText
import app.ui.InputRow
import app.ui.SwitchRow
import app.ui.TextField
import `fun`.harshit.keelflow.engine.SafetyConfig
import `fun`.harshit.keelflow.providers.ExternalState
import `fun`.harshit.keelflow.providers.ExternalStatus
import `fun`.harshit.keelflow.runtime.Rt
import `fun`.harshit.keelflow.sync.SyncSettingsSection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The Providers screen's body: permissions, built-in providers and Keel apps. */
@Composable
internal fun ProvidersContent() {
        val ctx = LocalContext.current
        val scope = rememberCoroutineScope()
        // Bumping this counter is the only thing that makes the remembered permission checks below
        // run again.
        var tick by remember { mutableIntStateOf(0) }
        var statuses by remember { mutableStateOf<List<ExternalStatus>>(emptyList()) }
        var busy by remember { mutableStateOf(false) }
        // The callback ignores whether the permission was granted and just bumps tick, so the rows
        // re-query the real state.
        val reqPerm = rememberLauncherForActivityResult(RequestPermission()) {
            tick++
        }
        CollapsibleSection("Permissions", caption = "Each is requested only when you need it. Tap Grant, then come back.") {
            for (perm in PERMS) {
                // Re-checked whenever tick changes
                val granted = remember(tick) { perm.granted(ctx) }
                InputRow(perm.title, subtitle = perm.why) {
                    // On SDK below 31 the exact, bluetooth and POST_NOTIFICATIONS branches below
                    // skip their launch, and on SDK below 33 so does notifications. An id not
                    // listed in the when also makes Grant do nothing.
                    if (granted) Badge("GRANTED", AppTheme.success) else ActionButton(
                        text = "Grant",
                        onClick = {
                            when (perm.id) {
                                "listener" -> ctx.startActivity(
                                    Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                                )

                                "dnd" -> ctx.startActivity(
                                    Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                                )

                                "exact" -> if (Build.VERSION.SDK_INT >= 31) ctx.startActivity(
                                    Intent(
                                        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                        Uri.parse("package:${ctx.packageName}")
                                    )
                                )

                                "bluetooth" -> if (Build.VERSION.SDK_INT >= 31) reqPerm.launch(Manifest.permission.BLUETOOTH_CONNECT)
                                "notifications" -> if (Build.VERSION.SDK_INT >= 33) reqPerm.launch(Manifest.permission.POST_NOTIFICATIONS)
                                "calendar" -> reqPerm.launch(Manifest.permission.READ_CALENDAR)
                            }
                        },
                        style = ButtonStyle.Tonal,
                    )
                }
            }
            // Opens this package's system details page rather than a specific permission screen.
            ActionButton(
                text = "App info (restricted settings)",
                onClick = {
                    ctx.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:${ctx.packageName}")
                        )
                    )
                },
                style = ButtonStyle.Ghost,
            )
            // Needed after Settings-based grants, such as listener or dnd, since those produce no
            // activity result that could bump tick.
            ActionButton("Check again", { tick++ }, style = ButtonStyle.Ghost)
            // Read from the key-value store on every recomposition; nothing is shown when the key
            // is absent.
            Rt.db.kvGet("listener_error")?.let { InfoText(it, color = AppTheme.danger) }
        }
        CollapsibleSection("Built in") {
            val reg = Rt.registry
            for (p in reg.builtins) {
                val info = p.describe()
                val off = p.unavailableReason()
                // A provider reporting 3 triggers, 2 actions and a non-null reason gets "3
                // triggers, 2 actions\nUnavailable: <reason>"; with a null reason the second line
                // is left off.
                InputRow(info.label, subtitle = "${info.triggers.size} triggers, ${info.actions.size} actions" + (if (off != null) "\nUnavailable: $off" else ""))
            }
        }
        CollapsibleSection(title = "Keel apps", caption = "Found through content://<package>.flow, guarded by the SUITE_TOOLS signature permission") {
            ActionButton(
                text = if (busy) "Checking..." else "Refresh providers",
                onClick = {
                    busy = true
                    scope.launch {
                        // Only the refresh runs on IO. The assignment, the busy reset and the tick
                        // bump all happen back on the composition scope's context.
                        statuses = withContext(Dispatchers.IO) { Rt.registry.refreshExternals() }
                        busy = false
                        // Also re-checks the permission rows, since the refresh result may depend
                        // on them.
                        tick++
                    }
                },
                style = ButtonStyle.Tonal,
                enabled = !busy,
            )
            // The cached registry list is shown only while statuses is empty, so a refresh that
            // returns no statuses brings the cached rows back.
            if (statuses.isEmpty()) for (p in Rt.registry.externals) {
                InputRow(p.describe().label, subtitle = "Ready (cached), v${p.describe().version}, ${p.describe().triggers.size} triggers, ${p.describe().actions.size} actions")
            }
            for (st in statuses) {
                val label = when (st.state) {
                    ExternalState.READY -> "Ready, v${st.version}"
                    ExternalState.NOT_INSTALLED -> "Not installed"
                    ExternalState.NO_FLOW_PROVIDER -> "No flow provider yet"
                    ExternalState.PERMISSION -> "Permission problem"
                    ExternalState.ERROR -> "Error"
                }
                // For example, NOT_INSTALLED with detail "x" and warnings ["w"] gives "Not
                // installed: x\nw". A blank detail, or any READY state, drops the ": detail" part.
                InputRow(
                    st.pkg.removePrefix("fun.harshit."),
                    subtitle = label + (if (st.detail.isBlank() || st.state == ExternalState.READY) "" else ": " + st.detail) + (st.warnings.firstOrNull()?.let { "\n$it" } ?: ""),
                )
            }
        }       // External section ends
}

/** The Safety screen's body: kill switch, limits, allowlists, quiet hours, sync and the log. */
@Composable
internal fun SafetyContent() {
    // This same state object is handed to every child and setter, so any of them can force the
    // config to be re-read.
    val tick = remember { mutableIntStateOf(0) }
    // Re-read the stored config whenever an edit bumps the tick.
    val config = remember(tick.intValue) { Rt.config }

    CollapsibleSection("Kill switch") {
        // Through Rt.setKillSwitch (denies approvals, re-arms, notifies), plus the persistent
        // notification setting; both bump the tick.
        KillSwitchContent(config, tick)
    }

    CollapsibleSection("Limits", caption = "Per hour unless stated") {
        // Limits edits reach Rt through applyConfig, which also bumps the tick.
        SafetyLimitsContent(config, tick, ::applyConfig)
    }

    CollapsibleSection("Allowlists", caption = "Checked on every real and dry action") {
        // rememberSaveable runs the initializer only once and restores the value across
        // recreation. Later config re-reads therefore do not overwrite text the user is typing.
        val hostsState = rememberSaveable { httpHostsState(config) }
        TextField(
            value = hostsText(hostsState),
            onValueChange = { setHttpHosts(config, hostsState, tick, it) },
            label = "HTTP hosts (empty blocks all HTTP)",
            minLines = 2,
        )
        val recipientsTextState = rememberSaveable { recipientsState(config) }
        TextField(
            value = recipientsText(recipientsTextState),
            onValueChange = { setRecipients(config, recipientsTextState, tick, it) },
            label = "Recipients: addresses or @domains (empty = any)",
            minLines = 2,
        )
        val packagesTextState = rememberSaveable { packagesState(config) }
        TextField(
            value = packagesText(packagesTextState),
            onValueChange = { setPackages(config, packagesTextState, tick, it) },
            label = "Packages that may be opened (empty = any)",
            minLines = 2,
        )
    }

    CollapsibleSection("Quiet hours and battery") {
        SwitchRow(
            title = "Quiet hours (real flows are skipped)",
            checked = config.quietHoursEnabled,
            onCheckedChange = { setQuietHoursEnabled(config, tick, it) },
        )
        TextField(
            value = config.quietFrom,
            onValueChange = { setQuietFrom(config, tick, it) },
            label = "From (HH:mm)",
            singleLine = true,
        )
        TextField(
            value = config.quietTo,
            onValueChange = { setQuietTo(config, tick, it) },
            label = "To (HH:mm)",
            singleLine = true,
        )
        // Goes through IntField instead of TextField, so the stored value stays an integer.
        IntField(
            label = "Battery guard: skip heavy flows below %",
            value = config.batteryGuardPercent,
            onValueChange = { setBatteryGuardPercent(config, tick, it) },
        )
    }

    // Sync settings are composed by their own section and do not use this screen's tick or config.
    SyncSettingsSection()

    CollapsibleSection("Log") {
        IntField(
            label = "Keep the activity log for days (0 = forever)",
            value = config.logRetentionDays,
            onValueChange = { setLogRetentionDays(config, tick, it) },
        )
        // The count is queried from the database each time this recomposes.
        InfoText(
            "${Rt.db.runCount()} entries stored. Secrets and tokens are never written to the log.",
        )
    }
}

/**
 * For example, ["a.com", "b.com"] becomes "a.com, b.com", which split turns back into the same
 * list.
 */
internal fun joinEntries(values: List<String>): String = values.joinToString(", ")

/**
 * Commas, newlines and spaces all separate entries, and the empty pieces between adjacent
 * separators are dropped. For example, "a.com,  b.com\nc" gives ["a.com", "b.com", "c"], and empty
 * or all-separator text gives an empty list.
 */
internal fun split(text: String): List<String> =
    text.split(',', '\n', ' ').map { it.trim() }.filter { it.isNotEmpty() }

/**
 * The store must come before the bump: the tick change triggers SafetyContent's re-read of
 * Rt.config, which has to see the new value.
 */
internal fun applyConfig(tick: MutableIntState, config: SafetyConfig) {
    Rt.config = config
    tick.intValue++
}
