// Stands in for the user's server that the app talks to at BuildConfig.BASE_URL: the
// /actions/flow routes (catalog, data points, watches with their conditions, kill switch, emit,
// the events long-poll and its ack cursor).
package stubs.server

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

/** A data point's value at [readAt]: its fields, when its data last changed ([at]) and its items. */
class Reading(val fields: JsonObject, val at: Long, val readAt: Long, val items: List<JsonObject> = emptyList())

/** A data point or family: [fields] are name, type, unit, description; [read] gives the value at a time for a member. */
class Point(
    val id: String, val title: String, val app: String, val description: String, val pollEverySec: Int,
    val fields: List<List<String>>, val items: Boolean, val members: List<String>?,
    val read: (member: String, now: Long) -> Reading,
)

class Watch(val id: String, val createdAt: Long) {
    var body = JsonObject(emptyMap())
    val cond get() = body["condition"] as JsonObject
    var enabled = true
    var disabledReason = ""
    var fired = 0
    var suppressed = 0
    var lastFiredAt = 0L
    var lastError = ""
    var lastEval = 0L
    var prev: Reading? = null
    val window = ArrayDeque<Reading>()
    val fires = ArrayDeque<Long>()

    fun int(k: String, def: Int) = body.num(k)?.toInt() ?: def
    fun toJson() = JsonObject(body + obj(
        "id" to id, "enabled" to enabled, "disabledReason" to disabledReason,
        "stats" to obj("fired" to fired, "suppressed" to suppressed, "lastFiredAt" to lastFiredAt, "lastError" to lastError),
    ))
}

private fun wave(now: Long, periodSec: Double, phase: Double = 0.0) = sin(2 * PI * (now / 1000) / periodSec + phase)
private fun r2(d: Double) = (d * 100).roundToLong() / 100.0

class Flow(private val events: Events) {
    private val ticker = listOf("BTCUSDT" to 82000.0, "ETHUSDT" to 3100.0, "SOLUSDT" to 140.0)

    /** Values move with the clock each second; headlines gain one item every 20 seconds. */
    val points = listOf(
        Point("home.temperature", "Living room temperature", "Home", "Room temperature and whether heating is on", 10,
            listOf(listOf("celsius", "number", "°C", "temperature"), listOf("heating", "boolean", "", "heating on")), false, null) { _, now ->
            val c = r2(21 + 2.5 * wave(now, 60.0))
            Reading(obj("celsius" to c, "heating" to (c < 20.0)), now / 1000 * 1000, now)
        },
        Point("news.headlines", "Headlines", "News", "Latest headlines, a new one every 20 seconds", 20,
            listOf(listOf("count", "number", "", "headlines listed"), listOf("latest", "string", "", "newest title")), true, null) { _, now ->
            val n = now / 20_000
            val items = (n - 4..n).map { obj("id" to "h$it", "title" to "Headline $it") }
            Reading(obj("count" to items.size, "latest" to "Headline $n"), n * 20_000, now, items)
        },
        Point("market.ticker", "Market ticker", "Markets", "Price of a trading pair", 10,
            listOf(listOf("price", "number", "USD", "last price"), listOf("changePct", "number", "%", "change today")), false,
            ticker.map { it.first }) { m, now ->
            val i = ticker.indexOfFirst { it.first == m }
            val w = wave(now, 90.0, i.toDouble())
            Reading(obj("symbol" to m, "price" to r2(ticker[i].second * (1 + 0.02 * w)), "changePct" to r2(2 * w)), now / 1000 * 1000, now)
        },
    )
    private val watches = LinkedHashMap<String, Watch>()
    private var nextId = 1
    @Volatile var killed = false
    @Volatile var killReason: String? = null

    /** The kill switch blocks every write (watch changes, emits); reads and events keep working. */
    private fun writable() { if (killed) throw Fail(423, "Kill switch is on: writes are blocked") }

    /** A data point id, or "<family id>.<member>" for a family member. */
    fun read(id: String, now: Long): Reading? {
        points.firstOrNull { it.members == null && it.id == id }?.let { return it.read("", now) }
        val fam = points.firstOrNull { it.members != null && id.startsWith(it.id + ".") } ?: return null
        return id.removePrefix(fam.id + ".").takeIf { it in fam.members!! }?.let { fam.read(it, now) }
    }

    fun handle(c: Call, r: List<String>): Reply = when {
        r == listOf("catalog") -> c.only("GET") { json(catalog()) }
        r.size == 3 && r[0] == "families" && r[2] == "members" -> c.only("GET") {
            val fam = points.firstOrNull { it.id == r[1] && it.members != null } ?: throw Fail(404, "No family ${r[1]}")
            json(obj("familyId" to fam.id, "members" to fam.members))
        }
        r.size == 2 && r[0] == "datapoint" -> c.only("GET") {
            val now = System.currentTimeMillis()
            val rd = read(r[1], now) ?: throw Fail(404, "No data point ${r[1]}")
            json(obj("id" to r[1], "fields" to rd.fields, "items" to rd.items.ifEmpty { null }, "updatedAt" to rd.at))
        }
        r == listOf("watch") -> when (c.method) {
            "GET" -> json(obj("watches" to synchronized(this) { watches.values.map { it.toJson() } }))
            "POST" -> synchronized(this) {
                writable()
                val w = Watch("w${nextId++}", System.currentTimeMillis()).also { it.body = validate(c.body) }
                w.enabled = c.body["enabled"]?.let { (it as? JsonPrimitive)?.booleanOrNull } ?: true
                watches[w.id] = w
                json(w.toJson(), 201)
            }
            else -> throw Fail(405, "Use GET or POST here")
        }
        r == listOf("watch", "test") -> c.only("POST") { json(test(c.body)) }
        r.size == 2 && r[0] == "watch" -> synchronized(this) {
            val w = watches[r[1]] ?: throw Fail(404, "No watch ${r[1]}")
            if (c.method == "PATCH" || c.method == "DELETE") writable()
            when (c.method) {
                "PATCH" -> {
                    if (c.body.containsKey("dataPoint")) { w.body = validate(c.body); w.prev = null; w.window.clear() }
                    c.body["enabled"]?.let { e ->
                        w.enabled = (e as? JsonPrimitive)?.booleanOrNull ?: throw Fail(400, "enabled must be true or false")
                        if (w.enabled) w.disabledReason = ""
                    }
                    json(w.toJson())
                }
                "DELETE" -> { watches.remove(w.id); json(obj("deleted" to w.id)) }
                else -> throw Fail(405, "Use PATCH or DELETE here")
            }
        }
        r == listOf("killswitch") -> c.only("POST") {
            killed = (c.body["active"] as? JsonPrimitive)?.booleanOrNull ?: throw Fail(400, "active must be true or false")
            killReason = c.body.str("reason")
            json(obj("active" to killed, "reason" to killReason))
        }
        r == listOf("emit") -> c.only("POST") {
            writable()
            val name = c.body.str("name")?.takeIf { it.isNotBlank() } ?: throw Fail(400, "name is required")
            val id = events.push(obj("trigger" to name, "data" to c.body["data"], "source" to "emit"))
            json(obj("id" to id))
        }
        r == listOf("events") -> c.only("GET") {
            val after = c.query["after"]?.let { it.toLongOrNull() ?: throw Fail(400, "after must be a numeric cursor") }
            val limit = (c.query["limit"]?.toIntOrNull() ?: 100).coerceIn(1, 1000)
            val wait = (c.query["wait"]?.toLongOrNull() ?: 0).coerceIn(0, 60)
            val list = events.poll(after, limit, wait * 1000)
            val next = list.lastOrNull()?.get("id") ?: after?.let(::JsonPrimitive)
            json(obj("events" to list, "nextAfter" to next))
        }
        r == listOf("events", "ack") -> c.only("POST") {
            val upTo = (c.body["upTo"] as? JsonPrimitive)?.contentOrNull?.toLongOrNull() ?: throw Fail(400, "upTo must be a numeric cursor")
            json(obj("acked" to events.ack(upTo)))
        }
        else -> throw Fail(404, "Not found")
    }

    private fun catalog(): JsonObject {
        val now = System.currentTimeMillis()
        fun entry(p: Point) = JsonObject(obj(
            "title" to p.title, "app" to p.app, "description" to p.description, "sensitivity" to "normal",
            "pollEverySec" to p.pollEverySec,
            "fields" to p.fields.map { (n, t, u, d) -> obj("name" to n, "type" to t, "unit" to u, "description" to d) },
            "items" to if (p.items) obj("fields" to listOf(obj("name" to "id", "type" to "string"), obj("name" to "title", "type" to "string"))) else null,
            "conditions" to CONDITIONS.keys.filter { p.items || it != "new_item" },
            "example" to obj("fields" to p.read(p.members?.first() ?: "", now).fields),
        ) + obj((if (p.members == null) "id" else "familyId") to p.id))
        return obj("datapoints" to points.filter { it.members == null }.map(::entry),
            "families" to points.filter { it.members != null }.map(::entry))
    }

    /** Checks a watch body and returns it normalised. */
    private fun validate(b: JsonObject): JsonObject {
        val dp = b.str("dataPoint")?.takeIf { it.isNotBlank() } ?: throw Fail(400, "dataPoint is required")
        val rd = read(dp, System.currentTimeMillis()) ?: throw Fail(400, "Unknown data point $dp")
        val cond = b["condition"] as? JsonObject ?: throw Fail(400, "condition is required")
        val type = cond.str("type") ?: ""
        val need = CONDITIONS[type] ?: throw Fail(400, "Unknown condition $type")
        for (k in need) if (cond[k] == null) throw Fail(400, "$k is required for $type")
        cond.str("field")?.let { if (!rd.fields.containsKey(it)) throw Fail(400, "$dp has no field $it") }
        for (k in listOf("windowSec", "everySec", "forSec")) cond[k]?.let { if ((cond.num(k) ?: 0.0) <= 0) throw Fail(400, "$k must be a positive number") }
        if (type in setOf("cross_above", "cross_below", "rate") && cond.num("value") == null) throw Fail(400, "value must be a number")
        if (cond.str("direction") !in setOf(null, "up", "down", "any")) throw Fail(400, "direction must be up, down or any")
        if (type == "new_item" && rd.items.isEmpty()) throw Fail(400, "$dp has no items")
        val ints = listOf("cooldownSec" to 60, "maxPerHour" to 120, "ttlSec" to 604800)
            .associate { (k, d) -> k to (b.num(k)?.toInt() ?: d) }
        if (ints["cooldownSec"]!! < 0 || ints["maxPerHour"]!! < 1 || ints["ttlSec"]!! < 1) throw Fail(400, "cooldownSec must be 0 or more, ttlSec and maxPerHour 1 or more")
        val poll = b.num("pollEverySec")?.toInt()
        if (poll != null && poll < 1) throw Fail(400, "pollEverySec must be positive")
        return obj("name" to (b.str("name") ?: dp), "dataPoint" to dp, "condition" to cond, "cooldownSec" to ints["cooldownSec"],
            "maxPerHour" to ints["maxPerHour"], "dedupeKey" to (b.str("dedupeKey") ?: ""), "ttlSec" to ints["ttlSec"], "pollEverySec" to poll)
    }

    /** Would the condition fire now, judged on the last second and the window before it. */
    private fun test(b: JsonObject): JsonObject {
        val body = validate(JsonObject(b + obj("ttlSec" to 60)))
        val now = System.currentTimeMillis()
        val dp = body.str("dataPoint")!!
        val cond = body["condition"] as JsonObject
        val cur = read(dp, now)!!
        val win = read(dp, now - ((cond.num("windowSec") ?: 60.0) * 1000).toLong())
        val (fire, note) = eval(cond, read(dp, now - 1000), cur, win, now, 0L)
        return obj("wouldFireNow" to fire, "note" to note, "currentFields" to cur.fields)
    }

    /** Runs each enabled watch whose poll interval has passed, raising an event when it fires. */
    @Synchronized fun tick(now: Long) {
        for (w in watches.values) {
            if (!w.enabled) continue
            if (now - w.createdAt >= w.int("ttlSec", 0) * 1000L) { w.enabled = false; w.disabledReason = "Lifetime ended"; continue }
            if (now - w.lastEval < w.int("pollEverySec", 1) * 1000L) continue
            val dp = w.body.str("dataPoint")!!
            val cur = read(dp, now) ?: run { w.lastError = "No data point $dp"; null } ?: continue
            val winMs = ((w.cond.num("windowSec") ?: 60.0) * 1000).toLong()
            w.window.addLast(cur)
            while (now - w.window.first().readAt > winMs) w.window.removeFirst()
            val since = maxOf(w.lastFiredAt, w.createdAt)
            val (fire, note) = eval(w.cond, w.prev, cur, w.window.first(), now, since)
            val prev = w.prev
            w.prev = cur
            w.lastEval = now
            if (!fire) continue
            while (w.fires.isNotEmpty() && now - w.fires.first() > 3_600_000) w.fires.removeFirst()
            if (now - w.lastFiredAt < w.int("cooldownSec", 60) * 1000L || w.fires.size >= w.int("maxPerHour", 120)) {
                w.suppressed++; continue
            }
            w.fired++; w.lastFiredAt = now; w.fires.addLast(now)
            val fields = if (w.cond.str("type") == "new_item")
                JsonObject(cur.fields + obj("newItems" to cur.items.filter { it !in (prev?.items ?: emptyList()) })) else cur.fields
            events.push(obj("dataPoint" to dp, "watchId" to w.id, "watchName" to w.body.str("name"), "condition" to obj("type" to w.cond.str("type")),
                "fields" to fields, "snapshot" to prev?.fields, "source" to "watch", "note" to note,
                "dedupeKey" to w.body.str("dedupeKey")?.ifEmpty { null }))
        }
    }

    companion object {
        /** The condition types and the parameters each needs (as ServerWatches.CONDITIONS, optional ones left out). */
        val CONDITIONS = mapOf(
            "changed" to listOf("field"), "equals" to listOf("field", "value"), "cross_above" to listOf("field", "value"),
            "cross_below" to listOf("field", "value"), "rate" to listOf("field", "value"), "new_item" to emptyList(),
            "every" to listOf("everySec"), "absent_for" to listOf("forSec"),
        )

        private fun same(a: JsonElement?, b: JsonElement?): Boolean {
            val x = (a as? JsonPrimitive)?.contentOrNull ?: return false
            val y = (b as? JsonPrimitive)?.contentOrNull ?: return false
            val dx = x.toDoubleOrNull(); val dy = y.toDoubleOrNull()
            return if (dx != null && dy != null) dx == dy else x == y
        }

        /**
         * Evaluates condition [c] on [cur] against [prev] (the previous evaluation), [win] (the
         * oldest reading in the rate window) and [since] (last firing or start); returns whether
         * it fires and a note saying why.
         */
        fun eval(c: JsonObject, prev: Reading?, cur: Reading, win: Reading?, now: Long, since: Long): Pair<Boolean, String> {
            val f = c.str("field") ?: ""
            val v = cur.fields[f]
            val p = prev?.fields?.get(f)
            val target = c["value"]
            val t = c.num("value") ?: 0.0
            val x = (v as? JsonPrimitive)?.contentOrNull?.toDoubleOrNull()
            val px = (p as? JsonPrimitive)?.contentOrNull?.toDoubleOrNull()
            return when (c.str("type")) {
                "changed" -> (p != null && p != v) to (if (p == null) "$f is $v; no earlier value yet" else "$f is $v, was $p")
                "equals" -> (same(v, target) && !same(p, target)) to "$f is $v, target $target"
                "cross_above" -> (x != null && px != null && px <= t && x > t) to "$f is $v (was $p), line $t"
                "cross_below" -> (x != null && px != null && px >= t && x < t) to "$f is $v (was $p), line $t"
                "rate" -> {
                    val base = ((win?.fields?.get(f)) as? JsonPrimitive)?.contentOrNull?.toDoubleOrNull()
                    val d = if (x == null || base == null) 0.0 else r2(x - base)
                    val hit = when (c.str("direction") ?: "any") { "up" -> d >= t; "down" -> -d >= t; else -> abs(d) >= t }
                    (x != null && base != null && hit) to "$f moved $d since ${((now - (win?.readAt ?: now)) / 1000)}s ago, needs $t"
                }
                "new_item" -> {
                    val fresh = if (prev == null) emptyList() else cur.items.filter { it !in prev.items }
                    fresh.isNotEmpty() to "${fresh.size} new item(s)"
                }
                "every" -> {
                    val due = since + ((c.num("everySec") ?: 0.0) * 1000).toLong()
                    (now >= due) to "every ${c.str("everySec")}s, due in ${maxOf(0, (due - now) / 1000)}s"
                }
                "absent_for" -> {
                    val limit = ((c.num("forSec") ?: 0.0) * 1000).toLong()
                    val gap = cur.readAt - cur.at
                    (gap >= limit && (prev == null || prev.readAt - prev.at < limit)) to "no new data for ${gap / 1000}s"
                }
                else -> false to "unknown condition"
            }
        }
    }
}
