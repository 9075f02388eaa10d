/*
 * Long-polls the flow events endpoint for up to 100 events after an optional cursor, then
 * acknowledges receipt up to a cursor.
 */
package `fun`.harshit.keelflow.runtime

import `fun`.harshit.keelflow.engine.ServerEventClient
import `fun`.harshit.keelflow.engine.ServerJson
import java.net.URLEncoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/** App-shell binding of the engine's [ServerEventClient] onto [Rt.api]. */
object ApiEventClient : ServerEventClient {
    override suspend fun poll(after: String?, waitSec: Int) = ServerJson.parseEvents(
        Rt.api.get(
            buildString {
                append("/actions/flow/events?limit=100&wait=").append(waitSec)
                // Without a cursor, the after parameter is left out of the query.
                if (after != null) append("&after=").append(URLEncoder.encode(after, "UTF-8"))
            }, cache = false,
        ).toString(),
    )
    override suspend fun ack(cursor: String) {
        // A numeric cursor is sent as a JSON number ("42" becomes 42), and any other cursor is
        // sent as a string.
        Rt.api.post("/actions/flow/events/ack",
            buildJsonObject { put("upTo", cursor.toLongOrNull()?.let(::JsonPrimitive) ?: JsonPrimitive(cursor)) })
    }
}
