package app.sync

import `fun`.harshit.keelflow.BuildConfig
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * JSON client for the user's server. Every call sends the bearer token; a reply outside 2xx
 * throws [HttpStatusException] with the reply's `error` text when it has one.
 */
class Api(private val token: () -> String?, private val cacheDir: File) {
    /** The one setting that points the app at a server: system property `keelflow.baseUrl`, else BuildConfig.BASE_URL. */
    val baseUrl: String = System.getProperty("keelflow.baseUrl") ?: BuildConfig.BASE_URL

    // The event long-poll waits up to 25 s for the server, past okhttp's default 10 s read timeout.
    private val http = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()

    /** With [cache], a good reply is kept in cacheDir and returned while the server can't be reached. */
    suspend fun get(path: String, cache: Boolean): JsonElement = withContext(Dispatchers.IO) {
        val file = File(cacheDir, URLEncoder.encode(path, "UTF-8"))
        try {
            call(path) { get() }.also { if (cache) { cacheDir.mkdirs(); file.writeText(it.toString()) } }
        } catch (e: IOException) {
            if (!cache || e is HttpStatusException || !file.exists()) throw e
            Json.parseToJsonElement(file.readText())
        }
    }

    suspend fun post(path: String, body: JsonElement): JsonElement =
        call(path) { post(body.toString().toRequestBody("application/json".toMediaType())) }

    /** A body-less request with the given method, such as DELETE. */
    suspend fun send(path: String, method: String): JsonElement = call(path) { method(method, null) }

    private suspend fun call(path: String, build: Request.Builder.() -> Unit): JsonElement = withContext(Dispatchers.IO) {
        val t = token() ?: throw HttpStatusException("No API token", 401)
        val req = Request.Builder().url(baseUrl + path).header("Authorization", "Bearer $t").apply(build).build()
        http.newCall(req).execute().use { rsp ->
            val text = rsp.body?.string().orEmpty()
            // An empty body reads as null and a body that is not JSON as one string.
            val json = if (text.isBlank()) JsonNull else runCatching { Json.parseToJsonElement(text) }.getOrElse { JsonPrimitive(text) }
            if (!rsp.isSuccessful) throw HttpStatusException(
                ((json as? JsonObject)?.get("error") as? JsonPrimitive)?.contentOrNull ?: "Server error ${rsp.code}", rsp.code,
            )
            json
        }
    }
}
