// Stands in for the user's server that the app talks to at BuildConfig.BASE_URL: the
// /actions/flow, /actions/browser and /actions/sync routes, served by the JDK's HttpServer on
// 127.0.0.1 with everything held in memory.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull

/** An HTTP error reply: `{"error": message}` with [code]. */
class Fail(val code: Int, message: String) : Exception(message)

/** A reply to send: status, body bytes, content type and extra headers. */
class Reply(val code: Int, val bytes: ByteArray?, val type: String = "application/json", val headers: Map<String, String> = emptyMap())

fun json(e: JsonElement, code: Int = 200) = Reply(code, e.toString().toByteArray())
/** A JSON object of the non-null pairs. */
fun obj(vararg p: Pair<String, Any?>) = JsonObject(p.filter { it.second != null }.associate { (k, v) -> k to js(v) })
fun js(v: Any?): JsonElement = when (v) {
    null -> kotlinx.serialization.json.JsonNull
    is JsonElement -> v
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is List<*> -> JsonArray(v.map(::js))
    else -> JsonPrimitive(v.toString())
}
fun JsonObject.str(k: String): String? = (this[k] as? JsonPrimitive)?.contentOrNull
fun JsonObject.num(k: String): Double? = (this[k] as? JsonPrimitive)?.let { if (it.isString) null else it.contentOrNull?.toDoubleOrNull() }

/** One request: method, decoded path segments after the route prefix, query and JSON body. */
class Call(val ex: HttpExchange) {
    val method: String = ex.requestMethod
    val query: Map<String, String> = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
        .associate { it.substringBefore('=').let(::dec) to dec(it.substringAfter('=', "")) }
    val body: JsonObject by lazy {
        val text = ex.requestBody.readBytes().decodeToString()
        if (text.isBlank()) JsonObject(emptyMap())
        else runCatching { Json.parseToJsonElement(text) }.getOrNull() as? JsonObject ?: throw Fail(400, "Body must be a JSON object")
    }
    fun only(m: String, block: () -> Reply): Reply = if (method == m) block() else throw Fail(405, "Use $m here")
    companion object { fun dec(s: String): String = URLDecoder.decode(s, "UTF-8") }
}

/** The event queue shared by watches, emit and browser jobs; ids are increasing numbers. */
class Events {
    private val lock = ReentrantLock()
    private val added = lock.newCondition()
    private val list = ArrayList<JsonObject>()
    private var next = 1L
    private var acked = 0L
    @Volatile var closed = false

    fun push(e: JsonObject): Long = lock.withLock {
        val id = next++
        list += JsonObject(mapOf("id" to JsonPrimitive(id), "ts" to JsonPrimitive(System.currentTimeMillis())) + e)
        if (list.size > 1000) list.removeAt(0)
        added.signalAll()
        id
    }

    /** Events after [after] (after the last ack when null), waiting up to [waitMs] for one to come. */
    fun poll(after: Long?, limit: Int, waitMs: Long): List<JsonObject> = lock.withLock {
        val end = System.currentTimeMillis() + waitMs
        var out = list.filter { id(it) > (after ?: acked) }.take(limit)
        while (out.isEmpty() && !closed && added.await(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS))
            out = list.filter { id(it) > (after ?: acked) }.take(limit)
        out
    }

    fun ack(upTo: Long): Long = lock.withLock {
        acked = maxOf(acked, upTo)
        list.removeAll { id(it) <= acked }
        acked
    }

    fun wake() = lock.withLock { closed = true; added.signalAll() }
    private fun id(e: JsonObject) = (e["id"] as JsonPrimitive).longOrNull ?: 0L
}

/**
 * The stand-in server. [tickMs] paces watch evaluation and browser job steps.
 * `val s = StubServer(token).start(); s.baseUrl; s.stop()`
 */
class StubServer(private val token: String, private val port: Int = 0, private val tickMs: Long = 1000) {
    private lateinit var http: HttpServer
    private lateinit var ticker: ScheduledExecutorService
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
    val events = Events()
    private val flow = Flow(events)
    private val browser = Browser(events) { baseUrl }
    private val records = LinkedHashMap<String, JsonObject>()
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"

    fun start(): StubServer {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.executor = pool
        http.createContext("/") { ex -> try { respond(ex, runCatching { route(Call(ex)) }) } finally { ex.close() } }
        http.start()
        ticker = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "stub-server-tick").apply { isDaemon = true } }
        ticker.scheduleAtFixedRate({
            runCatching { System.currentTimeMillis().let { flow.tick(it); browser.tick(it) } }
                .onFailure { System.err.println("stub server tick: $it") }
        }, tickMs, tickMs, TimeUnit.MILLISECONDS)
        return this
    }

    fun stop() {
        ticker.shutdownNow()
        events.wake()
        http.stop(0)
        pool.shutdownNow()
    }

    private fun route(c: Call): Reply {
        val auth = c.ex.requestHeaders.getFirst("Authorization") ?: throw Fail(401, "Missing bearer token")
        if (auth != "Bearer $token") throw Fail(401, "Invalid token")
        val segs = c.ex.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map(Call::dec)
        if (segs.size < 2 || segs[0] != "actions") throw Fail(404, "Not found")
        val rest = segs.drop(2)
        return when (segs[1]) {
            "flow" -> flow.handle(c, rest)
            "browser" -> browser.handle(c, rest)
            "sync" -> sync(c, rest)
            else -> throw Fail(404, "Not found")
        }
    }

    /** The sync upload: records kept by key; a key already held counts as a duplicate. */
    private fun sync(c: Call, r: List<String>): Reply = when (r) {
        listOf("ingest") -> c.only("POST") {
            val list = c.body["records"] as? JsonArray ?: throw Fail(400, "records must be an array")
            val batch = list.map { e ->
                val o = e as? JsonObject ?: throw Fail(400, "Each record must be an object")
                val key = o.str("key")?.takeIf { it.isNotBlank() } ?: throw Fail(400, "Each record needs a key")
                key to (o["payload"] ?: throw Fail(400, "Record $key has no payload"))
            }
            synchronized(records) {
                var stored = 0
                for ((key, payload) in batch) {
                    if (key in records) continue
                    records[key] = obj("key" to key, "payload" to payload, "receivedAt" to System.currentTimeMillis())
                    stored++
                }
                json(obj("stored" to stored, "duplicates" to batch.size - stored))
            }
        }
        listOf("records") -> c.only("GET") { synchronized(records) { json(obj("records" to records.values.toList())) } }
        else -> throw Fail(404, "Not found")
    }

    private fun respond(ex: HttpExchange, r: Result<Reply>) {
        val reply = r.getOrElse { e ->
            if (e !is Fail) System.err.println("stub server: ${ex.requestMethod} ${ex.requestURI}: $e")
            json(obj("error" to (e.message ?: "Server error")), (e as? Fail)?.code ?: 500)
        }
        reply.headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
        if (reply.bytes == null) { ex.sendResponseHeaders(reply.code, -1); return }
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, reply.bytes.size.toLong())
        ex.responseBody.write(reply.bytes)
    }
}

/** Starts the server: `main(port = 8787, token = args[1] or -Dkeelflow.token)`. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8787
    val token = args.getOrNull(1) ?: System.getProperty("keelflow.token")
    if (token.isNullOrBlank()) {
        System.err.println("usage: StubServer [port] <token>  (or -Dkeelflow.token=<token>)")
        kotlin.system.exitProcess(2)
    }
    val s = StubServer(token, port).start()
    Runtime.getRuntime().addShutdownHook(Thread { s.stop() })
    println("Keel Flow stand-in server at ${s.baseUrl}")
    Thread.currentThread().join()
}
