package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composer
import components.SwitchRow
import `fun`.harshit.keelflow.engine.SafetyConfig
import `fun`.harshit.keelflow.runtime.Rt
import s.w_2

internal class KillSwitchContent(private val cfg: SafetyConfig, private val refresh: () -> Unit) : (w_2, Composer, Int) -> Unit {
    override fun invoke(col: w_2, composer: Composer, changed: Int) {
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // The switch shows cfg.killSwitch, not Rt.killSwitch, so a toggle appears on screen only
        // once refresh leads to a recomposition with the new cfg.
        val killSwitch = this.cfg.killSwitch
        // The toggle handler is remembered and only rebuilt when refresh changes.
        composer.startReplaceGroup(369297034)
        val refreshChanged = composer.changed(this.refresh)
        var onToggle = composer.rememberedValue()
        if (refreshChanged || onToggle === Composer.Empty) {
            onToggle = { on: Boolean -> setKillSwitchAndRefresh(refresh, on) }
            composer.updateRememberedValue(onToggle)
        }
        composer.endReplaceGroup()
        val switchRow = onToggle as (Boolean) -> Unit
        // The subtitle follows the same flag: a warning while the switch is on, and a pointer to
        // the other controls while it is off.
        SwitchRow("Kill switch: pause everything", killSwitch, switchRow, null, if (this.cfg.killSwitch) "Nothing runs, nothing is listened for." else "Also in the notification and the Quick Settings tile.", false, composer, 6, 40)
    }

    companion object {
        /**
         * Rt is written before refresh is called, so anything that refresh redraws already sees
         * the new value.
         */
        private fun setKillSwitchAndRefresh(refresh: () -> Unit, on: Boolean) {
            Rt.setKillSwitch(on)
            refresh.invoke()
        }
    }
}
