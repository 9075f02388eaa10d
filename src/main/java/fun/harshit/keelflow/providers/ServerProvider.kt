package `fun`.harshit.keelflow.providers

import `fun`.harshit.keelflow.engine.ActionResult
import `fun`.harshit.keelflow.engine.FlowProvider
import `fun`.harshit.keelflow.engine.JobRules
import `fun`.harshit.keelflow.engine.ProviderDescription
import `fun`.harshit.keelflow.engine.Sensitivity
import `fun`.harshit.keelflow.runtime.Rt
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/** Server events: the emit action, plus the server's trigger catalog and browser-agent triggers. */
object ServerProvider : FlowProvider {
    override val id = "server"

    override fun describe(): ProviderDescription {
        // One trigger per browser-agent job event, appended to the server's cached trigger catalog.
        val jarvis = JobRules.EVENTS.map { name ->
            trig(name, "Browser agent: ${name.substringAfter("browse-").replace('_', ' ')}",
                 "Event from the server browser agent (source jarvis)",
                 fields = listOf(f("message"), f("jobId"), f("site"), f("status")))
        }
        return ProviderDescription(id, "Server events", triggers = ServerApi.cachedCatalog() + jarvis, actions = listOf(
            act("emit", "Emit a server event", "POST /actions/flow/emit: lets server-side watches and Python triggers react to this phone",
                Sensitivity.NORMAL,
                listOf(f("name", required = true), f("data", "JSON data"))),
        ))
    }

    override suspend fun invoke(action: String, args: Map<String, String>): ActionResult {
        if (action != "emit") return fail("Unknown action $action")
        // Any send failure becomes a retryable error, with its message cut to 160 characters.
        return try {
            // "data" is sent as JSON when it parses, otherwise as a plain string
            val body = buildJsonObject {
                // A missing name is sent as an empty string rather than rejected.
                put("name", JsonPrimitive(args["name"].orEmpty()))
                // A missing or empty "data" fails to parse and is sent as an empty string. Text
                // like "42" or "true" parses, so it goes out as a number or boolean rather than a
                // string.
                put("data", runCatching { Json.parseToJsonElement(args["data"].orEmpty()) }
                    .getOrElse { JsonPrimitive(args["data"].orEmpty()) })
            }
            Rt.api.post("/actions/flow/emit", body)
            ok("Emitted")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) { ActionResult(false, message = e.message?.take(160) ?: "failed", retryable = true) }
    }
}
