package `fun`.harshit.keelflow.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.ui.SwitchRow
import `fun`.harshit.keelflow.engine.SafetyConfig
import `fun`.harshit.keelflow.runtime.Notifier
import `fun`.harshit.keelflow.runtime.Rt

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
        description = "Stops runs, alarms, listeners and denies pending approvals",
    )
    // Anything other than a stored "0" counts as enabled; re-read whenever the tick moves.
    val persistKill = remember(tick.value) { Rt.db.kvGet("persist_kill") != "0" }
    SwitchRow("Persistent notification with kill action", persistKill, { on -> savePersistKill(tick, on) })
}

private fun savePersistKill(tick: MutableState<Int>, on: Boolean) {
    // Stored before the notification refresh, so the refresh runs only after the new setting is
    // saved.
    Rt.db.kvPut("persist_kill", if (on) "1" else "0")
    Notifier.refreshPersistent(Rt.app)
    // Bumping tick changes shared state so the screen re-reads the kill and notification settings.
    tick.value = tick.value + 1
}

private fun toggleKillSwitch(tick: MutableState<Int>, on: Boolean) {
    Rt.setKillSwitch(on)
    tick.value = tick.value + 1
}

/** The kill-switch card on Home. */
@Composable
internal fun ColumnScope.KillSwitchContent(cfg: SafetyConfig, refresh: () -> Unit) {
    // The switch shows the cfg passed in, so a toggle appears on screen only once refresh leads
    // to a recomposition with the new cfg.
    val killSwitch = cfg.killSwitch
    // The subtitle follows the same flag: a warning while the switch is on, and a pointer to
    // the other controls while it is off.
    SwitchRow("Kill switch: pause everything", killSwitch, { on -> setKillSwitchAndRefresh(refresh, on) }, description = if (cfg.killSwitch) "Nothing runs, nothing is listened for." else "Also in the notification and the Quick Settings tile.")
}

/**
 * Rt is written before refresh is called, so anything that refresh redraws already sees
 * the new value.
 */
private fun setKillSwitchAndRefresh(refresh: () -> Unit, on: Boolean) {
    Rt.setKillSwitch(on)
    refresh.invoke()
}
