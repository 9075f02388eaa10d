/*
 * Tests how outside data becomes engine values: provider descriptions and catalogs, server event
 * batches, watch specs, fire deep links and external action results. Every parser here is lenient.
 * Malformed entries are dropped, or reported as warnings, instead of failing the whole input.
 * Server events pass from parseEvents to toTriggerEvent and then to PollLoop, which dispatches
 * them, stores the cursor in a CursorStore and acks it to the ServerEventClient. The poll tests
 * replace the client, the cursor store and the clock with in-memory fakes, so cursor moves, acks
 * and backoff sleeps can be checked without waiting.
 */
package `fun`.harshit.keelflow.engine

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Provider describe and catalog, server events and watches, deep links, external results, poll loop. */
class ServerContractsTest {

    // ---- DescribeParser ----

    @Test fun describeParsesTolerantShapes() {
        // Mixed shapes on purpose: triggers as an object keyed by name, with a non-object entry
        // "bad" dropped. Actions come as an array of objects named by "name" or "id", one nameless
        // object, and a bare string. Fields come as a map whose values may be flags, a type string
        // or an object.
        val r = DescribeParser.parse("""{"id":"mail","label":"Mail","contract":2,
            "triggers":{"received":{"title":"Mail in","fields":["from"],"listener":true}, "bad": 3},
            "actions":[{"name":"send","sensitivity":"sensitive","fields":{"to":{"required":true},"body":"text",
                "prio":{"type":"text","values":["lo","hi"]},"key":{"secret":true},"odd":{"name":null}},"outputs":[{"name":"id","example":"m1"}]},
              {"id":"peek","sensitivity":"SAFE","readOnly":true,"requires":["READ"]}, {"label":"nameless"}, "ping"]}""")
        val d = r.description!!
        assertEquals("mail" to "Mail", d.id to d.label)
        assertEquals(listOf("received"), d.triggers.map { it.name })
        val t = d.triggers[0]
        assertEquals(Triple("Mail in", listOf("from"), true), Triple(t.label, t.fields.map { it.name }, t.needsListener))
        assertEquals(listOf("send", "peek", "ping"), d.actions.map { it.name })
        val send = d.action("send")!!
        // "odd" has a null name and is dropped, and the declared order of the other fields is
        // kept.
        assertEquals(listOf("to", "body", "prio", "key"), send.fields.map { it.name })
        val to = send.fields.first { it.name == "to" }
        assertTrue(to.required)
        // The JSON gives "to" no kind, yet it comes back as "recipient".
        assertEquals("recipient", to.kind)
        // A "values" list turns a text field into ENUM with those values.
        assertEquals(FieldType.ENUM to listOf("lo", "hi"), send.fields.first { it.name == "prio" }.let { it.type to it.enumValues })
        assertTrue(send.fields.first { it.name == "key" }.secret)
        // An output's "example" becomes its sample.
        assertEquals("m1", send.outputs.single().sample)
        val peek = d.action("peek")!!
        assertEquals(Triple(Sensitivity.SAFE, true, listOf("READ")), Triple(peek.sensitivity, peek.readOnly, peek.requires))
        // A bare string action has no sensitivity, so it is treated as SENSITIVE.
        assertEquals(Sensitivity.SENSITIVE, d.action("ping")!!.sensitivity)
        // Warnings follow document order, and dropping the bad trigger entry adds no warning.
        assertEquals(listOf(
            "contract 2 is newer than 1; unknown parts are ignored",
            "action without a name ignored",
            "action ping has no sensitivity; treated as sensitive",
        ), r.warnings)
    }

    @Test fun describeRejectsNonObjectsAndMissingIds() {
        // Both failures return a null description with a single warning.
        assertEquals(ParseResult(null, listOf("not a JSON object")), DescribeParser.parse("[1]"))
        assertEquals(ParseResult(null, listOf("no provider id")), DescribeParser.parse("{}"))
        assertEquals("pkg.x", DescribeParser.parse("{}", fallbackId = "pkg.x").description!!.id)
        // A "package" key is used as the id before the fallback.
        assertEquals("pkg.y", DescribeParser.parse("""{"package":"pkg.y"}""", "pkg.x").description!!.id)
    }

    @Test fun catalogParsesServerFormatAndPlainLists() {
        // Server catalog format: datapoints give id, title and app as name, label and group. The
        // field with no name is dropped, and example.fields supplies the sample. The datapoint
        // with no id is dropped, and families follow after the datapoints.
        val server = DescribeParser.parseCatalog("""{"datapoints":[{"id":"price","title":"Price","app":"market",
            "fields":[{"name":"value","type":"number","unit":"USD","description":"last"},{"type":"number"}],
            "example":{"fields":{"value":3}}},{"title":"no id"}],
            "families":[{"familyId":"mail","app":"mail"}]}""")
        assertEquals(listOf("price", "mail"), server.map { it.name })
        assertEquals(Triple("Price", "market", "mail"), Triple(server[0].label, server[0].group, server[1].label))
        val value = server[0].fields.single()
        // The unit and description are joined with a space into the hint, so "USD" and "last" give
        // "USD last".
        assertEquals(listOf(FieldType.NUMBER, "USD last", "3"), listOf(value.type, value.hint, value.sample))

        // A plain list takes objects with a name and bare strings. The second "a" and the object
        // with no name are dropped.
        val plain = DescribeParser.parseCatalog("""[{"name":"a","label":"A","group":"g","params":["p"]},"b",{"name":"a"},{"x":1}]""")
        assertEquals(listOf("a", "b"), plain.map { it.name })
        assertEquals(Triple("A", "g", listOf("p")), Triple(plain[0].label, plain[0].group, plain[0].params.map { it.name }))
        // An "items" array whose entries use "key" as the name is also read.
        assertEquals(listOf("c"), DescribeParser.parseCatalog("""{"items":[{"key":"c"}]}""").map { it.name })
        assertTrue(DescribeParser.parseCatalog("nope").isEmpty())
        assertTrue(DescribeParser.parseCatalog("""{"triggers":3}""").isEmpty())
    }

    // ---- ServerJson ----

    @Test fun parseEventsFlattensFieldsAndPicksCursor() {
        // Ids come from "id" or a numeric "eventId", and triggers from "dataPoint" or "type".
        // Entries without an id or a trigger, and non-objects, are dropped. "nextAfter" supplies
        // the cursor.
        val r = ServerJson.parseEvents("""{"events":[
            {"id":"e1","dataPoint":"jarvis/price","fields":{"value":3,"quote":{"bid":1.5},"tags":["a","b"],"token":"x"},
             "snapshot":{"prev":2},"ts":1700000000,"watch":"w1","watchName":"Dip","condition":{"type":"cross_above"},"source":"s"},
            {"eventId":7,"type":"ping","data":{"n":null},"at":1700000000123,"condition":"changed"},
            {"dataPoint":"no id"}, {"id":"no trigger"}, 5],
            "nextAfter":"c9"}""")
        assertEquals("c9", r.cursor)
        assertEquals(listOf("e1", "7"), r.events.map { it.id })
        val e = r.events[0]
        assertEquals("jarvis/price", e.trigger)
        // Nested objects flatten to dotted keys, and arrays join with commas plus a ".count"
        // entry. Snapshot fields get a "snapshot." prefix, and watchName becomes watch_name. The
        // "token" field does not appear at all.
        assertEquals(mapOf("value" to "3", "quote.bid" to "1.5", "tags" to "a,b", "tags.count" to "2", "snapshot.prev" to "2",
            "watch_name" to "Dip", "source" to "s", "condition" to "cross_above"), e.fields)
        // A ts of 1700000000 is read as seconds and becomes 1700000000000 ms.
        assertEquals(1_700_000_000_000L to "w1", e.atMs to e.watch)
        // "at" of 1700000000123 is already in milliseconds and is kept as is.
        assertEquals(1_700_000_000_123L, r.events[1].atMs)
        // The null "n" is dropped, and a string condition is copied directly.
        assertEquals(mapOf("condition" to "changed"), r.events[1].fields)
        // A bare array: the cursor is the last event id; nothing parses to an empty batch.
        assertEquals("b", ServerJson.parseEvents("""[{"id":"a","name":"x"},{"id":"b","name":"x"}]""").cursor)
        assertEquals(PollResult(emptyList(), null), ServerJson.parseEvents("oops"))
    }

    @Test fun serverEventBecomesRemoteTriggerEvent() {
        // "jarvis:price" becomes provider "server" and name "price". The watch id and event id are
        // added to the fields, and the dedupe key is "server:" plus the event id.
        val ev = ServerJson.toTriggerEvent(ServerEvent("e1", "jarvis:price", mapOf("v" to "1"), 0, "w1"), now = 55)
        // The event's atMs of 0 is replaced by now, 55.
        assertEquals(TriggerEvent("server", "price", mapOf("v" to "1", "watch" to "w1", "event_id" to "e1"), 55,
            Origin.REMOTE, dedupeKey = "server:e1"), ev)
        // A non-zero atMs of 9 is kept rather than replaced by now.
        assertEquals(9L, ServerJson.toTriggerEvent(ServerEvent("e2", "x", emptyMap(), 9), 55).atMs)
    }

    // ---- ServerWatches ----

    private val watch = WatchSpec(dataPoint = "price", condition = "cross_above", params = mapOf("field" to "value", "value" to "10"))

    @Test fun validateWatches() {
        // null means the watch is valid. Otherwise the first problem is returned as a message.
        assertNull(ServerWatches.validate(watch))
        assertNull(ServerWatches.validate(WatchSpec(dataPoint = "mail", condition = "new_item")))
        assertEquals("Pick a data point", ServerWatches.validate(watch.copy(dataPoint = " ")))
        assertEquals("Unknown condition up", ServerWatches.validate(watch.copy(condition = "up")))
        assertEquals("field is required (Number field)", ServerWatches.validate(watch.copy(params = mapOf("value" to "1"))))
        // Numeric conditions such as cross_above need a field and a numeric value.
        assertEquals("value must be a number", ServerWatches.validate(watch.copy(params = mapOf("field" to "v", "value" to "ten"))))
        assertNull(ServerWatches.validate(watch.copy(condition = "rate")))
        // equals accepts a non-numeric value such as "open".
        assertNull(ServerWatches.validate(watch.copy(condition = "equals", params = mapOf("field" to "f", "value" to "open"))))
        // Allowed ranges: cooldown 5 to 86400 s, lifetime 60 s to 90 days, at least 1 per hour,
        // and a poll interval of 10 to 3600 s.
        assertEquals("Cooldown must be 5 to 86400 seconds", ServerWatches.validate(watch.copy(cooldownSec = 4)))
        assertEquals("Lifetime must be 60 seconds to 90 days", ServerWatches.validate(watch.copy(ttlSec = 0)))
        assertEquals("Max per hour must be at least 1", ServerWatches.validate(watch.copy(maxPerHour = 0)))
        assertEquals("Poll interval must be 10 to 3600 seconds", ServerWatches.validate(watch.copy(pollEverySec = 5)))
    }

    @Test fun parseWatchesFromListsAndSingleObjects() {
        // The condition object's "type" becomes the condition, and its other scalar keys become
        // string params, so 9.5 becomes "9.5". The nested object and the null are dropped. Stats
        // fill fired and lastFiredAt.
        val list = ServerWatches.parseList("""{"watches":[{"id":"w1","name":"Dip","dataPoint":"price",
            "condition":{"type":"cross_below","field":"value","value":9.5,"nested":{"a":1},"gone":null},
            "cooldownSec":30,"ttlSec":3600,"enabled":false,"stats":{"fired":2,"lastFiredAt":99,"lastError":null}},
            {"name":"no data point"}, 4]}""")
        val w = list.single()
        assertEquals(WatchSpec("w1", "Dip", "price", "cross_below", mapOf("field" to "value", "value" to "9.5"),
            cooldownSec = 30, ttlSec = 3600, enabled = false, fired = 2, lastFiredAt = 99), w)
        assertEquals(listOf("a"), ServerWatches.parseList("""[{"dataPoint":"a"}]""").map { it.dataPoint })
        // With nothing but a dataPoint, the condition is empty and ttlSec is 0.
        assertEquals(WatchSpec(dataPoint = "a", condition = "", ttlSec = 0), ServerWatches.parseOne("""{"dataPoint":"a"}"""))
        assertNull(ServerWatches.parseOne("[]"))
        assertTrue(ServerWatches.parseList("nope").isEmpty())
    }

    // ---- FireLink ----

    @Test fun fireLinkParse() {
        assertEquals(FireLink("a", "b"), FireLink.parse("keelflow://fire?flow=a&token=b"))
        // Parameters may come in any order. "+" decodes to a space and %XX escapes are decoded,
        // while the parameter "x" with no value is skipped.
        assertEquals(FireLink("my flow", "t+/="), FireLink.parse("keelflow://fire?token=t%2B%2F%3D&x&flow=my+flow"))
        // A link is rejected when the token is missing or empty, the host is not fire, the scheme
        // is not keelflow, there is no query or the text is not a URI.
        assertNull(FireLink.parse("keelflow://fire?flow=a"))
        assertNull(FireLink.parse("keelflow://fire?flow=a&token="))
        assertNull(FireLink.parse("keelflow://open?flow=a&token=b"))
        assertNull(FireLink.parse("https://fire?flow=a&token=b"))
        assertNull(FireLink.parse("keelflow://fire"))
        assertNull(FireLink.parse("::not a uri"))
    }

    // ---- ExternalResult ----

    @Test fun externalResultParse() {
        val ok = ExternalResult.parse("""{"ok":true,"message":"sent","outputs":{"value":"v","meta":{"n":2}},"runId":"r1","status":"done"}""")
        // Nested outputs flatten to dotted keys, and runId and status are copied into the outputs.
        assertEquals(ActionResult(true, mapOf("value" to "v", "meta.n" to "2", "runId" to "r1", "status" to "done"), "sent"), ok)
        // On failure, "error" becomes the message, "result" supplies the outputs and the retryable
        // flag is kept.
        assertEquals(ActionResult(false, mapOf("x" to "1"), "bad", retryable = true),
            ExternalResult.parse("""{"ok":false,"error":"bad","retryable":true,"result":{"x":1}}"""))
        // With no "ok" the result is a failure, and an empty message equals the default.
        assertEquals(ActionResult(false), ExternalResult.parse("""{"message":""}"""))
        assertEquals(ActionResult(false, message = "Provider returned no valid JSON"), ExternalResult.parse(null))
        assertEquals("Provider returned no valid JSON", ExternalResult.parse("[true]").message)
    }

    @Test fun externalVarsKeepPlainKeysAndDropSecrets() {
        // Keys named api_key and password, and a key containing a space, are dropped. The
        // 2100-character value is cut to 2000.
        val vars = ExternalResult.parseVars("""{"vars":{"city":"Oslo","n":{"a":1},"api_key":"k","password":"p",
            "bad key":"x","long":"${"y".repeat(2100)}"}}""")
        assertEquals(setOf("city", "n.a", "long"), vars.keys)
        assertEquals("Oslo", vars["city"])
        assertEquals(2000, vars["long"]!!.length)
        // With no "vars" wrapper, the top-level object is read as the vars.
        assertEquals(mapOf("a" to "1"), ExternalResult.parseVars("""{"a":1}"""))
        // 40 entries are cut to 30.
        assertEquals(30, ExternalResult.parseVars((1..40).joinToString(",", "{", "}") { "\"k$it\":$it" }).size)
        assertTrue(ExternalResult.parseVars("nope").isEmpty())
    }

    // ---- PollLoop ----

    private class FakeClient(val batches: ArrayDeque<Any>) : ServerEventClient {
        /**
         * Each poll records the cursor it was given, so tests can check which cursor the loop
         * sent.
         */
        val polls = mutableListOf<String?>()
        val acks = mutableListOf<String>()
        override suspend fun ack(cursor: String) { acks += cursor }
        override suspend fun poll(after: String?, waitSec: Int): PollResult {
            polls += after
            // Batches are consumed in order, and an empty queue throws, so each test queues
            // exactly as many results as the loop will poll.
            val next = batches.removeFirst()
            // Exceptions in the queue are thrown to act as a failing server.
            if (next is Exception) throw next
            return next as PollResult
        }
    }

    /**
     * Cursor store kept in memory, so tests can read back what the loop saved.
     */
    private class MemCursor(override var cursor: String?) : CursorStore

    private fun ev(id: String) = ServerEvent(id, "jarvis/price", mapOf("v" to id), 0)

    @Test fun pollStepDispatchesStoresCursorAndAcks() = runBlocking<Unit> {
        val client = FakeClient(ArrayDeque<Any>(listOf(PollResult(listOf(ev("e1"), ev("e2")), "c2"), PollResult(emptyList(), "c3"))))
        val cursors = MemCursor("c0")
        val got = mutableListOf<TriggerEvent>()
        // The arguments are the client, the cursor store, the clock, a check for whether to keep
        // running, and the handler that receives each TriggerEvent.
        val loop = PollLoop(client, cursors, TestClock(7), { true }, { got += it })
        // step polls with the stored cursor c0, dispatches both events and returns their count,
        // then acks and saves the batch cursor c2.
        assertEquals(2, loop.step())
        assertEquals(listOf("e1", "e2"), got.map { it.fields["event_id"] })
        assertEquals(listOf("price"), got.map { it.name }.distinct())
        assertEquals(listOf<String?>("c0"), client.polls)
        assertEquals(listOf("c2"), client.acks)
        assertEquals("c2", cursors.cursor)
        // An empty batch neither acks nor moves the cursor.
        assertEquals(0, loop.step())
        assertEquals(listOf("c2"), client.acks)
        assertEquals("c2", cursors.cursor)
    }

    @Test fun pollStepStopsMidBatchWithoutAck() = runBlocking<Unit> {
        val client = FakeClient(ArrayDeque<Any>(listOf(PollResult(listOf(ev("e1"), ev("e2")), "c2"))))
        val cursors = MemCursor(null)
        var running = true
        // The handler stops the loop after the first event, so the second event is never
        // dispatched.
        val loop = PollLoop(client, cursors, TestClock(), { running }, { running = false })
        // A batch stopped midway returns 0, saves the id of the last dispatched event ("e1") as
        // the cursor and sends no ack.
        assertEquals(0, loop.step())
        assertEquals("e1", cursors.cursor)
        assertTrue(client.acks.isEmpty())
    }

    @Test fun pollLoopBacksOffOnFailureAndRecovers() = runBlocking<Unit> {
        val client = FakeClient(ArrayDeque<Any>(listOf(IllegalStateException("down"), IllegalStateException("down"),
            PollResult(listOf(ev("e1")), null))))
        val clock = TestClock(0)
        val loop = PollLoop(client, MemCursor(null), clock, { true }, { })
        // Two failures count up failures, keep the error message and sleep 5000 then 10000 ms.
        loop.loop(maxIterations = 2)
        assertEquals(2 to "down", loop.failures to loop.lastError)
        assertEquals(listOf(5_000L, 10_000L), clock.slept)
        // One successful poll resets failures to 0 and clears lastError.
        loop.loop(maxIterations = 1)
        assertEquals(0, loop.failures)
        assertNull(loop.lastError)
        // The backoff doubles from 5000 ms per failure: 3 gives 5000 × 4 = 20000. Failure 7 would
        // give 320000, so it is capped at 300000.
        assertEquals(listOf(5_000L, 20_000L, 300_000L, 300_000L), listOf(1, 3, 7, 20).map { PollLoop.backoffMs(it) })
    }
}
