package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import components.CollapsibleSection
import components.InfoText
import components.SwitchRow
import components.TextField
import `fun`.harshit.keelflow.engine.SafetyConfig
import `fun`.harshit.keelflow.runtime.Rt
import `fun`.harshit.keelflow.sync.SyncSettingsSection

@Composable
internal fun ManageUiContent() {
    // Bumped by applyConfig after every write so the remember below re-reads Rt.config; its value
    // carries no other meaning.
    val tick = remember { mutableIntStateOf(0) }
    // Re-read the stored config whenever an edit bumps the tick.
    val config = remember(tick.intValue) { Rt.config }

    CollapsibleSection("Kill switch") {
        // Each handler copies from the config read at the last recomposition, and the tick bump
        // hands the next edit a fresh copy.
        SwitchRow(
            label = "Workflows are running",
            checked = config.killSwitch,
            onCheckedChange = { applyConfig(tick, config.copy(killSwitch = it)) },
            description = "When off, every workflow is skipped before it runs.",
        )
        SwitchRow(
            label = "Dry run mode",
            checked = config.dryRun,
            onCheckedChange = { applyConfig(tick, config.copy(dryRun = it)) },
            description = "Record what would happen instead of doing it. " +
                "Dry runs never spend against the limits and still appear in the log.",
        )
    }

    CollapsibleSection("Limits", description = "Per hour unless stated") {
        IntField(
            label = "Notifications",
            value = config.notificationsPerHour,
            onValueChange = { applyConfig(tick, config.copy(notificationsPerHour = it)) },
        )
        IntField(
            label = "URL opens",
            value = config.urlOpensPerHour,
            onValueChange = { applyConfig(tick, config.copy(urlOpensPerHour = it)) },
        )
        IntField(
            label = "HTTP requests",
            value = config.httpPerHour,
            onValueChange = { applyConfig(tick, config.copy(httpPerHour = it)) },
        )
        IntField(
            label = "Sent messages",
            value = config.sentMessagesPerHour,
            onValueChange = { applyConfig(tick, config.copy(sentMessagesPerHour = it)) },
        )
        IntField(
            label = "Maximum actions per run",
            value = config.maxActionsPerRun,
            onValueChange = { applyConfig(tick, config.copy(maxActionsPerRun = it)) },
        )
    }

    CollapsibleSection("Allowlists", description = "Checked on every real and dry action") {
        // Holds the raw text as typed, apart from the split list in config, so separators and
        // trailing spaces survive between keystrokes. Seeded once from config and kept across
        // recreation.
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
            label = "Quiet hours (real flows are skipped)",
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
        IntField(
            label = "Battery guard: skip heavy flows below %",
            value = config.batteryGuardPercent,
            onValueChange = { setBatteryGuardPercent(config, tick, it) },
        )
    }

    SyncSettingsSection()

    CollapsibleSection("Log") {
        IntField(
            label = "Keep the activity log for days (0 = forever)",
            value = config.logRetentionDays,
            onValueChange = { setLogRetentionDays(config, tick, it) },
        )
        InfoText(
            "${Rt.db.runCount()} entries stored. Secrets and tokens are never written to the log.",
        )
    }
}

/**
 * Joins with ", " so split turns the text back into the same list, e.g. ["a.com", "b.com"] becomes
 * "a.com, b.com" and then ["a.com", "b.com"] again.
 */
internal fun lines(values: List<String>): String = values.joinToString(", ")

/**
 * Commas, newlines and spaces all separate entries; blanks are dropped and duplicates kept.
 * "a.com,, b.com\n" gives ["a.com", "b.com"], and empty text gives an empty list.
 */
internal fun split(text: String): List<String> =
    text.split(',', '\n', ' ').map { it.trim() }.filter { it.isNotEmpty() }

/**
 * Store first, then bump the tick, so the re-read keyed on the tick sees the new config.
 */
internal fun applyConfig(tick: MutableIntState, config: SafetyConfig) {
    Rt.config = config
    tick.intValue++
}
