package stubs.server

import java.io.ByteArrayInputStream
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StubServerTest {
    private val s = StubServer("t0k", tickMs = 100).start()
    private val http = HttpClient.newHttpClient()

    @After fun stop() = s.stop()

    private fun call(method: String, path: String, body: String? = null, token: String? = "t0k", etag: String? = null): HttpResponse<ByteArray> {
        val b = HttpRequest.newBuilder(URI(s.baseUrl + path))
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
        token?.let { b.header("Authorization", "Bearer $it") }
        etag?.let { b.header("If-None-Match", it) }
        return http.send(b.build(), HttpResponse.BodyHandlers.ofByteArray())
    }

    /** The JSON reply of a call that must answer [code]. */
    private fun j(method: String, path: String, body: String? = null, code: Int = 200): JsonObject {
        val r = call(method, path, body)
        val text = String(r.body())
        assertEquals(text, code, r.statusCode())
        return Json.parseToJsonElement(text).jsonObject
    }

    private fun JsonObject.s(k: String) = this[k]!!.jsonPrimitive.content
    private fun events(q: String) = j("GET", "/actions/flow/events?limit=100&$q")["events"]!!.jsonArray.map { it.jsonObject }
    private fun until(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!what()) { assertTrue("timed out", System.currentTimeMillis() < end); Thread.sleep(50) }
    }

    @Test fun bearerTokenGuardsEveryRoute() {
        for (t in listOf(null, "wrong")) {
            val r = call("GET", "/actions/flow/catalog", token = t)
            assertEquals(401, r.statusCode())
            assertTrue(String(r.body()).startsWith("{\"error\":"))
        }
        assertEquals("Not found", j("GET", "/actions/nothing", code = 404).s("error"))
    }

    @Test fun watchFiresAndEventsLongPollWithAckCursor() {
        val fam = j("GET", "/actions/flow/catalog")["families"]!!.jsonArray[0].jsonObject
        val member = j("GET", "/actions/flow/families/${fam.s("familyId")}/members")["members"]!!.jsonArray[0].jsonPrimitive.content
        val dp = "${fam.s("familyId")}.$member"
        assertTrue(j("GET", "/actions/flow/datapoint/$dp")["fields"]!!.jsonObject.containsKey("price"))
        // The watch test judges the condition on live values: a zero move always counts, a cross of 1 never comes.
        val test = { c: String -> j("POST", "/actions/flow/watch/test", """{"dataPoint":"$dp","condition":$c}""").s("wouldFireNow") }
        assertEquals("true", test("""{"type":"rate","field":"price","value":0}"""))
        assertEquals("false", test("""{"type":"cross_above","field":"price","value":1}"""))
        assertEquals("value must be a number",
            j("POST", "/actions/flow/watch", """{"dataPoint":"$dp","condition":{"type":"cross_above","field":"price","value":"x"}}""", 400).s("error"))

        val w = j("POST", "/actions/flow/watch",
            """{"name":"t","dataPoint":"$dp","condition":{"type":"every","everySec":1},"cooldownSec":0,"maxPerHour":5,"ttl":600,"enabled":true}""", 201)
        val first = events("wait=10")
        assertEquals(dp, first[0].s("dataPoint"))
        assertEquals(w.s("id"), first[0].s("watchId"))
        assertEquals(member, first[0]["fields"]!!.jsonObject.s("symbol"))
        j("PATCH", "/actions/flow/watch/${w.s("id")}", """{"enabled":false}""")
        val all = events("wait=0")
        val last = all.last().s("id").toLong()
        assertTrue(events("after=$last&wait=1").isEmpty())
        assertEquals(last, j("POST", "/actions/flow/events/ack", """{"upTo":$last}""").s("acked").toLong())
        // After the ack a poll without a cursor starts past it; an emitted event wakes a waiting poll.
        Thread { Thread.sleep(300); j("POST", "/actions/flow/emit", """{"name":"ping","data":{"x":1}}""") }.start()
        val next = events("wait=10").single()
        assertEquals("ping", next.s("trigger"))
        assertEquals(1, next["data"]!!.jsonObject.s("x").toInt())
        val stats = j("GET", "/actions/flow/watch")["watches"]!!.jsonArray[0].jsonObject["stats"]!!.jsonObject
        assertEquals(all.size, stats.s("fired").toInt())
        j("DELETE", "/actions/flow/watch/${w.s("id")}")
        assertEquals(404, call("PATCH", "/actions/flow/watch/${w.s("id")}", """{"enabled":true}""").statusCode())
    }

    @Test fun browserJobGoesThroughApprovalToDoneWithEventsAndScreenshots() {
        val id = j("POST", "/actions/browser/jobs", """{"site":"shop.example","task":"buy socks"}""", 201)["job"]!!.jsonObject.s("id")
        // The kill switch refuses new jobs and holds this one still, so its screenshot stays the same.
        j("POST", "/actions/browser/kill", """{"active":true}""")
        assertEquals(423, call("POST", "/actions/browser/jobs", """{"site":"shop.example","task":"buy socks"}""").statusCode())
        val shot = call("GET", "/actions/browser/jobs/$id/screenshot?w=64")
        val tag = shot.headers().firstValue("ETag").get()
        assertEquals(64, ImageIO.read(ByteArrayInputStream(shot.body())).width)
        assertEquals(304, call("GET", "/actions/browser/jobs/$id/screenshot?w=64", etag = tag).statusCode())
        j("POST", "/actions/browser/kill", """{"active":false}""")

        val job = { j("GET", "/actions/browser/jobs/$id")["job"]!!.jsonObject }
        until { job().s("status") == "awaiting_approval" }
        val approval = job()["awaiting"]!!.jsonObject.s("approvalId")
        assertEquals(409, call("POST", "/actions/browser/jobs/$id/approve", """{"approved":true,"approvalId":"old"}""").statusCode())
        j("POST", "/actions/browser/jobs/$id/approve", """{"approved":true,"approvalId":"$approval"}""")
        until { job().s("status") == "done" }
        assertEquals(200, call("GET", "/actions/browser/jobs/$id/screenshot?w=64", etag = tag).statusCode())
        assertEquals(409, call("POST", "/actions/browser/jobs/$id/cancel", "{}").statusCode())

        val evs = events("wait=0")
        assertEquals(listOf("jarvis/browse-approval", "jarvis/browse-done"), evs.map { it.s("trigger") })
        assertEquals(listOf(id, "shop.example", "done"), evs[1]["fields"]!!.jsonObject.let { f -> listOf(f.s("jobId"), f.s("site"), f.s("status")) })
    }

    @Test fun syncIngestKeepsRecordsByKey() {
        val rec = { k: String -> """{"key":"$k","payload":{"v":"$k"}}""" }
        val first = j("POST", "/actions/sync/ingest", """{"records":[${rec("a")},${rec("b")}]}""")
        assertEquals(listOf("2", "0"), listOf(first.s("stored"), first.s("duplicates")))
        val again = j("POST", "/actions/sync/ingest", """{"records":[${rec("b")},${rec("c")},${rec("c")}]}""")
        assertEquals(listOf("1", "2"), listOf(again.s("stored"), again.s("duplicates")))
        j("POST", "/actions/sync/ingest", """{"records":[{"payload":{}}]}""", 400)
        val stored = j("GET", "/actions/sync/records")["records"] as JsonArray
        assertEquals(listOf("a", "b", "c"), stored.map { it.jsonObject.s("key") })
        assertEquals("a", stored[0].jsonObject["payload"]!!.jsonObject.s("v"))
    }
}
