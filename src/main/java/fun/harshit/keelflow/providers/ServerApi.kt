/*
 * Calls the server's flow endpoints under one path prefix, mostly through Rt.api, while edits go
 * through a local OkHttp client that sends PATCH with the bearer token itself. The trigger catalog
 * is cached in memory and kept under the "catalog" key: cachedCatalog seeds the cache from the
 * stored copy, and catalog() overwrites both only when the server returns entries. saveWatch
 * validates locally and turns HTTP failures into message strings; the other calls let exceptions
 * propagate. Every Python sandbox method throws IllegalStateException with the PY message.
 */
package `fun`.harshit.keelflow.providers

import app.sync.HttpStatusException
import `fun`.harshit.keelflow.engine.CatalogEntry
import `fun`.harshit.keelflow.engine.DescribeParser
import `fun`.harshit.keelflow.engine.PythonTrigger
import `fun`.harshit.keelflow.engine.ServerCatalog
import `fun`.harshit.keelflow.engine.ServerJson
import `fun`.harshit.keelflow.engine.ServerWatches
import `fun`.harshit.keelflow.engine.TriggerSpec
import `fun`.harshit.keelflow.engine.WatchSpec
import `fun`.harshit.keelflow.runtime.Rt
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Server-side watch engine and trigger catalog endpoints. The Python sandbox routes
 * always throw, since the server does not serve them yet.
 */
object ServerApi : ServerGateway {
    private const val P = "/actions/flow"
    private const val PY = "Python sandbox routes are not live on the server yet"

    /** Catalog triggers: loaded from the stored catalog on first use, replaced after each non-empty /catalog. */
    @Volatile private var cache: List<TriggerSpec>? = null

    /** Client for raw PATCH requests; redirects are not followed. */
    private val http: OkHttpClient by lazy {
        // The call timeout bounds the whole PATCH, including reading the response body.
        OkHttpClient.Builder().followRedirects(false).callTimeout(30, TimeUnit.SECONDS).build()
    }

    /**
     * Reads storage only while the cache is null: when nothing usable is stored an empty list is
     * cached, and later calls return it until catalog() succeeds with entries.
     */
    fun cachedCatalog(): List<TriggerSpec> = cache ?: run {
        val stored = Rt.db.kvGet("catalog")
            ?.let { DescribeParser.parseCatalog(it) }
        val offline = stored ?: emptyList()
        cache = offline
        offline
    }

    override suspend fun catalog(): List<CatalogEntry> {
        val body = Rt.api.get("$P/catalog", true)
        val raw = body.toString()
        val full = ServerCatalog.parse(raw)
        // An empty reply leaves both the cached triggers and the stored body untouched, so the
        // last good catalog survives.
        if (full.isNotEmpty()) {
            // The raw body is stored and later reparsed by DescribeParser.parseCatalog in
            // cachedCatalog when the cache is empty.
            Rt.db.kvPut("catalog", raw)
            cache = full.map { it.toTrigger() }
        }
        return full
    }

    override suspend fun watches(): List<WatchSpec> =
        ServerWatches.parseList(Rt.api.get("$P/watch", false).toString())

    override suspend fun members(familyId: String): List<String> =
        ServerCatalog.members(Rt.api.get("$P/families/${enc(familyId)}/members", true).toString())

    override suspend fun datapoint(id: String): Map<String, Any?> {
        val fields = LinkedHashMap<String, String>()
        // Only the "fields" member is flattened; a response that is not a JSON object hands null
        // to flatten, and the LinkedHashMap keeps insertion order.
        ServerJson.flatten("", (Rt.api.get("$P/datapoint/${enc(id)}?maxAgeSec=10", false) as? JsonObject)?.get("fields"), fields)
        return fields
    }

    override suspend fun saveWatch(w: WatchSpec): String? {
        // A validation message is returned before any request is made.
        ServerWatches.validate(w)?.let { return it }
        // Returns null on success; an HttpStatusException becomes its message, while any other
        // exception propagates.
        return try {
            // A blank id means a new watch: POST creates it, PATCH edits an existing one.
            if (w.id.isBlank()) Rt.api.post("$P/watch", ServerWatches.toJson(w))
            else patch("$P/watch/${enc(w.id)}", ServerWatches.toJson(w))
            null
        } catch (e: HttpStatusException) { e.message }
    }

    override suspend fun deleteWatch(id: String) {
        Rt.api.send("$P/watch/${enc(id)}", "DELETE")
    }

    override suspend fun setWatchEnabled(id: String, enabled: Boolean) {
        // The body holds only the flag, e.g. {"enabled":false}; a failure throws
        // HttpStatusException from patch.
        patch("$P/watch/${enc(id)}",
            buildJsonObject { put("enabled", enabled) })
    }

    override suspend fun testWatch(w: WatchSpec): ServerWatches.TestResult? {
        // Only the dataPoint and condition keys of the full watch JSON are sent.
        val body = JsonObject(
            ServerWatches.toJson(w).filterKeys { it == "dataPoint" || it == "condition" }
        )
        return ServerWatches.parseTest(Rt.api.post("$P/watch/test", body).toString())
    }

    override suspend fun python(): List<PythonTrigger> = error(PY)
    override suspend fun savePython(p: PythonTrigger): Unit = error(PY)
    override suspend fun testPython(name: String, source: String, sampleJson: String): String = error(PY)
    override suspend fun deletePython(name: String): Unit = error(PY)
    override suspend fun pythonLogs(name: String): String = error(PY)

    override suspend fun setServerKill(active: Boolean, reason: String?) {
        // A null reason is written as a JSON null rather than left out.
        Rt.api.post("$P/killswitch", buildJsonObject {
            put("active", active); put("reason", reason)
        })
    }

    /**
     * Form-style encoding of a path segment: "a b/c" becomes "a+b%2Fc".
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /** Sends a PATCH with the bearer token; a failed response throws with the server's error message. */
    private suspend fun patch(path: String, body: JsonObject) = withContext(Dispatchers.IO) {
        // A missing token fails as a 401 before any request is built.
        val token = Rt.identity.token() ?: throw HttpStatusException("No API token", 401)
        val req = Request.Builder()
            .url(Rt.api.baseUrl + path)
            .header("Authorization", "Bearer $token")
            .patch(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        // execute() blocks, hence Dispatchers.IO; use closes the response on both paths.
        http.newCall(req).execute().use { rsp ->
            if (!rsp.isSuccessful) {
                // Any failure here (empty or non-JSON body, no "error" key, a non-primitive value)
                // gives null, so a 502 with an HTML body throws "Server error 502".
                val msg = runCatching {
                    ((Json.parseToJsonElement(rsp.body?.string() ?: "") as JsonObject)["error"]
                        as JsonPrimitive).content
                }.getOrNull()
                throw HttpStatusException(msg ?: "Server error ${rsp.code}", rsp.code)
            }
        }
    }
}
