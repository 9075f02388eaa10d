package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.engine.SafetyConfig
import `fun`.harshit.keelflow.runtime.Notifier
import `fun`.harshit.keelflow.runtime.Rt
import widgets.SwitchRow

@Composable
internal fun ColumnScope.KillSwitchContent(
    config: SafetyConfig,
    tick: MutableState<Int>,
) {
    val killSwitch = config.killSwitch
    SwitchRow(
        "Pause everything",
        killSwitch,
        { on -> toggleKillSwitch(tick, on) },
        subtitle = "Stops runs, alarms, listeners and denies pending approvals",
    )
    // Anything other than a stored "0" counts as enabled.
    val persistKill = Rt.db.kvGet("persist_kill") != "0"
    SwitchRow("Persistent notification with kill action", persistKill, { on -> savePersistKill(tick, on) })
}

private fun savePersistKill(tick: MutableState<Int>, on: Boolean) {
    val rt = Rt
    // Stored before the notification refresh, so the refresh runs only after the new setting is
    // saved.
    rt.db.kvPut("persist_kill", if (on) "1" else "0")
    Notifier.refreshPersistent(rt.app)
    // Bumping tick changes shared state so the screen re-reads the kill and notification settings.
    tick.value = tick.value + 1
}

private fun toggleKillSwitch(tick: MutableState<Int>, on: Boolean) {
    Rt.setKillSwitch(on)
    tick.value = tick.value + 1
}
