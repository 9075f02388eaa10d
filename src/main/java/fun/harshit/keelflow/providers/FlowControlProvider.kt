/*
 * Offers the runtime's own tools to flows: the triggers "manual" and "emitted", and the actions
 * emit_event, remember, forget and log. invoke picks the branch by action name. emit_event hands a
 * "flow"/"emitted" TriggerEvent to Rt.dispatch, so flows with the "emitted" trigger can react.
 * remember and forget write to Rt.db. log returns the message itself as the result text, and an
 * unknown name fails.
 */
package `fun`.harshit.keelflow.providers

import `fun`.harshit.keelflow.engine.ActionResult
import `fun`.harshit.keelflow.engine.FlowProvider
import `fun`.harshit.keelflow.engine.ProviderDescription
import `fun`.harshit.keelflow.engine.Sensitivity
import `fun`.harshit.keelflow.engine.TriggerEvent
import `fun`.harshit.keelflow.runtime.Rt

/** Internal actions a flow can take on the runtime itself: emit, remember, log, forget. */
object FlowControlProvider : FlowProvider {
    override val id = "flow"
    override fun describe() = ProviderDescription(
        id, "Flow tools",
        triggers = listOf(
            trig("manual", "Run by hand", "Started with Run now, the launcher tool, or a test"),
            trig(
                "emitted", "Another flow emitted an event",
                "Matches on event.name",
                params = listOf(f("name", required = true)),
                fields = listOf(f("name"), f("any", "Fields set by the emitting flow")),
            ),
        ),
        actions = listOf(
            act("emit_event", "Emit an event", "Other flows with the 'emitted' trigger can react. A flow never retriggers itself; chains stop at the depth limit",
                Sensitivity.NORMAL, listOf(f("name", required = true), f("value"))),
            act("remember", "Remember a value", "Readable later as {{mem.name}}", Sensitivity.SAFE,
                fields = listOf(f("name", required = true), f("value"))),
            act("forget", "Forget a value", "", Sensitivity.SAFE, fields = listOf(f("name", required = true))),
            act("log", "Write a log line", "Shows in the activity log", Sensitivity.SAFE,
                fields = listOf(f("message"))),
        ),
    )
    override suspend fun invoke(action: String, args: Map<String, String>): ActionResult = when (action) {
        "emit_event" -> {
            // "_chain" is a comma-separated list with blank parts dropped: "a,,b," gives [a, b],
            // and a missing key gives an empty list.
            val chain = args["_chain"].orEmpty().split(',').filter { it.isNotBlank() }
            Rt.dispatch(
                TriggerEvent(
                    "flow", "emitted",
                    mapOf("name" to args["name"].orEmpty(), "value" to args["value"].orEmpty()),
                    System.currentTimeMillis(),
                    chain = chain,
                )
            )
            ok("Emitted ${args["name"]}")
        }
        "remember" -> {
            // The key keeps only letters, digits and underscores, so "my-key 1" is stored as
            // "mykey1"; isLetterOrDigit also lets non-ASCII letters through.
            Rt.db.remember(args["name"].orEmpty().filter { it.isLetterOrDigit() || it == '_' }, args["value"].orEmpty())
            ok("Remembered")
        }
        "forget" -> {
            // forget uses the same filter, so the raw name given to remember reaches the same key
            // here.
            Rt.db.forget(args["name"].orEmpty().filter { it.isLetterOrDigit() || it == '_' }); ok("Forgotten")
        }
        "log" -> ok(args["message"].orEmpty().take(300))
        else -> fail("Unknown action $action")
    }
}
