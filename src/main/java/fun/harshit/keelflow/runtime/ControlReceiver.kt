/*
 * Handles the persistent-notification button broadcasts: KILL flips the kill switch relative to
 * its current config value, and APPROVE forwards the id and allow extras to Rt.approvals.complete.
 */
package `fun`.harshit.keelflow.runtime

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Handles the persistent-notification action buttons. [APPROVE] resolves a pending confirm. */
internal class ControlReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            KILL -> {
                Rt.setKillSwitch(!Rt.config.killSwitch)
            }
            // Absent extras arrive as id -1 and allow false.
            APPROVE -> Rt.approvals.complete(
                intent.getIntExtra("id", -1),
                intent.getBooleanExtra("allow", false),
            )
        }
    }

    companion object {
        const val KILL = "fun.harshit.keelflow.KILL"
        const val APPROVE = "fun.harshit.keelflow.APPROVE"
    }
}
