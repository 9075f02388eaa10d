package `fun`.harshit.keelflow.runtime

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import `fun`.harshit.keelflow.engine.ExternalResult
import `fun`.harshit.keelflow.engine.FlowJson
import `fun`.harshit.keelflow.engine.Origin
import `fun`.harshit.keelflow.engine.ServerJson
import `fun`.harshit.keelflow.engine.TriggerEvent
import kotlinx.serialization.json.JsonPrimitive

/**
 * Inbound trigger broadcasts:
 *
 *  - `ACTION_EVENT.<pkg>`: a JSON event from a registered external provider
 *    app, dispatched under that provider's id.
 *  - [ACTION_EVENT]: an event with `provider`, `name` and `fields` extras;
 *    built-in provider ids are refused.
 *  - [ACTION_FIRE]: fires one flow by id with the given vars and token.
 */
internal class EventReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        // The trailing dot keeps the bare ACTION_EVENT out of this branch; the suffix is the
        // provider app's package.
        if (action.startsWith(ACTION_EVENT + ".")) {
            val pkg = action.removePrefix(ACTION_EVENT + ".")
            // Unknown packages and externals without an id are dropped before goAsync, so the
            // broadcast ends at once.
            val ext = Rt.registry.externals.firstOrNull { it.pkg == pkg } ?: return
            val provider = ext.id ?: return
            // ifBlank's return leaves onReceive, so a missing or blank trigger name drops the
            // event.
            val name = intent.getStringExtra("trigger").orEmpty().ifBlank { return }
            val root = FlowJson
                .parseObject(intent.getStringExtra("json").orEmpty()) ?: return
            val fields = mutableMapOf<String, String>()
            ServerJson
                .flatten("", root["data"], fields)
            // "at" only feeds the dedupe key; the event itself is stamped with the receive time.
            val at = (root["at"] as? JsonPrimitive)
                ?.content?.toLongOrNull() ?: System.currentTimeMillis()
            // E.g. provider "mail", name "new", messageId "m1", at 5000 gives "mail:new:m1:5000";
            // messageId wins over eventUid, then threadKey, else the segment is empty.
            val key = buildString {
                append(provider).append(':').append(name).append(':')
                append(fields["messageId"] ?: fields["eventUid"] ?: fields["threadKey"] ?: "")
                append(':').append(at)
            }
            // goAsync comes only after every early return, and each goAsync has a matching finish
            // in the dispatch callback.
            val pending = goAsync()
            Rt.dispatch(
                TriggerEvent(provider, name, fields, System.currentTimeMillis(), dedupeKey = key),
                { pending.finish() },
            )
            return
        }
        if (action == ACTION_EVENT) {
            val provider = intent.getStringExtra("provider").orEmpty()
            val name = intent.getStringExtra("name").orEmpty()
            if (provider.isBlank() || name.isBlank()) return
            // Built-in providers' ids are never accepted from this broadcast.
            if (provider in Rt.registry.builtinIds) return
            val fields = ExternalResult
                .parseVars(intent.getStringExtra("fields"))
                .toMutableMap()
            // A token must never reach flows through event fields.
            fields.remove("token")
            val pending = goAsync()
            Rt.dispatch(
                TriggerEvent(provider, name, fields, System.currentTimeMillis()),
                { pending.finish() },
            )
            return
        }
        if (action == ACTION_FIRE) {
            val name = intent.getStringExtra("flow").orEmpty()
            val vars = ExternalResult
                .parseVars(intent.getStringExtra("vars"))
            // The caller's token rides along in the vars.
            val token = intent.getStringExtra("token").orEmpty()
            val pending = goAsync()
            Rt.dispatch(
                fireEvent(name, vars + ("token" to token)),
                // Finish the broadcast when the dispatch calls back.
                { pending.finish() },
            )
        }
    }

    companion object {
        const val ACTION_EVENT = "fun.harshit.keelflow.action.EVENT"
        const val ACTION_FIRE = "fun.harshit.keelflow.action.FIRE"

        /** The `external.fire` trigger event aimed at one flow. */
        fun fireEvent(flow: String, vars: Map<String, String>): TriggerEvent =
            TriggerEvent(
                provider = "external",
                name = "fire",
                fields = vars,
                atMs = System.currentTimeMillis(),
                origin = Origin.REMOTE,
                targetFlowId = flow,
            )
    }
}
