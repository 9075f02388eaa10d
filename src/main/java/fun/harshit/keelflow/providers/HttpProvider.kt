/*
 * Runs the "http" flow actions, GET and POST, against hosts on the configured allowlist. describe
 * publishes both actions with their fields and outputs, and invoke carries them out. invoke first
 * normalises the URL and checks its host. Requests to the API host go through Rt.api, and all
 * other hosts go through the shared OkHttp client. Both paths end in result, which builds the
 * output map, or in a failed ActionResult when an exception is caught.
 */
package `fun`.harshit.keelflow.providers

import app.sync.HttpStatusException
import `fun`.harshit.keelflow.engine.ActionResult
import `fun`.harshit.keelflow.engine.Allowlists
import `fun`.harshit.keelflow.engine.FieldType
import `fun`.harshit.keelflow.engine.FlowProvider
import `fun`.harshit.keelflow.engine.ProviderDescription
import `fun`.harshit.keelflow.engine.Sensitivity
import `fun`.harshit.keelflow.engine.ServerJson
import `fun`.harshit.keelflow.runtime.Rt
import java.net.URI
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object HttpProvider : FlowProvider {
    override val id = "http"

    // Built lazily on first use.
    val client by lazy {
        OkHttpClient.Builder()
            .followRedirects(false).followSslRedirects(false)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * GET is marked read-only with NORMAL sensitivity, while POST is SENSITIVE; both use the
     * "host" field kind for their URL.
     */
    override fun describe() = ProviderDescription(
        id = id, label = "HTTP",
        actions = listOf(
            act(
                name = "get", label = "GET request",
                description = "Host must be in the allowlist (Safety). Default: server.example",
                sens = Sensitivity.NORMAL,
                fields = listOf(f("url", "URL", FieldType.URL, required = true, kind = "host")),
                outputs = listOf(
                    f("status", sample = "200"),
                    f("body", sample = "{}"),
                    f("json", "json.<field> values"),
                ),
                readOnly = true,
            ),
            act(
                name = "post", label = "POST request",
                description = "Sends data to an allowlisted host. Sensitive: needs confirmation",
                sens = Sensitivity.SENSITIVE,
                fields = listOf(
                    f("url", "URL", FieldType.URL, required = true, kind = "host"),
                    f("body", "Body (JSON or text)"),
                ),
                outputs = listOf(f("status", sample = "200"), f("body", sample = "{}")),
            ),
        )
    )

    override suspend fun invoke(action: String, args: Map<String, String>): ActionResult =
        // Blocking network I/O runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
        var url = (args["url"] ?: "").trim()
        if (!url.contains("://")) url = "https://$url"
        val host = Allowlists.hostOf(url) ?: return@withContext fail("Invalid URL")
        // Allowlist entries are compared in lower case and match the host exactly or as a parent
        // domain: with "example.org", "api.example.org" passes but "badexample.org" fails because
        // of the required dot.
        if (!Rt.config.httpHosts.map { it.lowercase() }
                .let { host in it || it.any { h -> host.endsWith(".$h") } }) {
            return@withContext fail("Host $host is not in the allowlist")
        }
        try {
            // Requests to the configured API host go through its client instead of raw OkHttp,
            // still gated by the allowlist check above.
            val syncHost = URI(Rt.api.baseUrl).host
            if (host == syncHost) {
                val uri = URI(url)
                val path = (uri.rawPath ?: "/") + (uri.rawQuery?.let { "?$it" } ?: "")
                val response: JsonElement = if (action == "get") {
                    Rt.api.get(path, false)
                } else {
                    val body = args["body"] ?: ""
                    // Any action other than "get" posts here, and a body that is not valid JSON is
                    // wrapped, so "hi" is sent as {"text":"hi"}.
                    Rt.api.post(path, runCatching { Json.parseToJsonElement(body) }
                        .getOrElse { JsonObject(mapOf("text" to JsonPrimitive(body))) })
                }
                // Status 200 is reported for every reply on this path, because server errors
                // arrive as HttpStatusException instead.
                return@withContext result(200, response.toString())
            }

            // On this path only "post" sends a body, and every other action name is sent as GET.
            val req = Request.Builder().url(url).header("User-Agent", "KeelFlow/0.1").apply {
                if (action == "post") {
                    val body = args["body"] ?: ""
                    // A body whose first non-blank character is "{" is labelled JSON, and anything
                    // else is labelled plain text.
                    val mt = if (body.trimStart().startsWith("{")) "application/json" else "text/plain"
                    post(body.toRequestBody(mt.toMediaType()))
                } else get()
            }.build()

            // use closes the response after the body is read, and isSuccessful is false outside
            // 200 to 299.
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                result(resp.code, text, resp.isSuccessful)
            }
        } catch (e: HttpStatusException) {
            // Only server errors of 500 or above are marked retryable, and the message is cut to
            // 160 characters.
            ActionResult(false, message = "Server said ${e.statusCode}: ${e.message}".take(160), retryable = e.statusCode >= 500)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of turning into a failed
            // result.
            throw e
        } catch (e: Exception) {
            ActionResult(false, message = (e.message ?: e::class.java.simpleName).take(160), retryable = true)
        }
    }

    /**
     * The stored body is capped at 2000 characters, but the JSON is parsed from the full body, and
     * non-JSON text is skipped silently. The map keeps insertion order, so status and body come
     * first, and only the first 60 entries are kept. A code of 500 or above marks the result
     * retryable.
     */
    fun result(code: Int, body: String, success: Boolean = true): ActionResult {
        val out = mutableMapOf("status" to code.toString(), "body" to body.take(2000))
        runCatching { ServerJson.flatten("json", Json.parseToJsonElement(body), out) }   // JSON bodies also surface as json.<field>
        return ActionResult(success, out.entries.take(60).associate { it.key to it.value }, "HTTP $code", code >= 500)
    }
}
