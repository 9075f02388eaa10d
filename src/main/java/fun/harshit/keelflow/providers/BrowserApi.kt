/*
 * Implements BrowserGateway over the host's browser-agent HTTP routes, sending requests through
 * Rt.api and turning each JSON reply into engine types with BrowserParse. The calls that change a
 * job or the kill switch run inside guard, which turns some HTTP status errors into clearer
 * exceptions; the read calls skip guard. Screenshots skip Rt.api and use a private OkHttp client
 * with the identity token and ETag revalidation. The only state kept is that lazily built client.
 */
package `fun`.harshit.keelflow.providers

import app.sync.HttpStatusException
import `fun`.harshit.keelflow.engine.BrowserGateway
import `fun`.harshit.keelflow.engine.BrowserJob
import `fun`.harshit.keelflow.engine.BrowserParse
import `fun`.harshit.keelflow.engine.BrowserSite
import `fun`.harshit.keelflow.engine.BrowserStatus
import `fun`.harshit.keelflow.engine.BrowserUnavailable
import `fun`.harshit.keelflow.engine.ShotResult
import `fun`.harshit.keelflow.engine.Takeover
import `fun`.harshit.keelflow.runtime.Rt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * Drives the browser agent behind the host's `/actions/browser` endpoints.
 *
 * Calls on the newer job routes (retry-login, release, takeover) map a
 * 404/405/501 reply to [BrowserUnavailable]; a 423 means the kill switch is on.
 */
object BrowserApi : BrowserGateway {

    private const val P = "/actions/browser"

    /**
     * Built on first screenshot only. With redirects off, a 3xx other than 304 reaches screenshot
     * as unsuccessful and is thrown; the 20-second limit covers the whole call, body included.
     */
    private val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .followRedirects(false)
            .callTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Form-encodes ids so a slash or question mark stays inside one path segment; a space becomes
     * '+'.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /**
     * Only HttpStatusException is mapped; anything else passes through untouched. Example: 404
     * from retry-login becomes BrowserUnavailable, but 404 from start is rethrown as is, and 423
     * from either becomes IllegalStateException.
     */
    private suspend fun <T> guard(newRoute: Boolean = false, block: suspend () -> T): T {
        try {
            return block()
        } catch (e: HttpStatusException) {
            if (newRoute && e.statusCode in listOf(404, 405, 501)) throw BrowserUnavailable()
            if (e.statusCode == 423) throw IllegalStateException(
                "The browser agent is stopped (kill switch is on)"
            )
            throw e
        }
    }

    /**
     * Reads are not guarded, so a 423 here reaches the caller as a raw HttpStatusException.
     */
    override suspend fun status(): BrowserStatus = BrowserParse.status(
        Rt.api.get("$P/status", false).toString(),
    )

    /**
     * The only read that asks for a cached reply.
     */
    override suspend fun sites(): List<BrowserSite> = BrowserParse.sites(
        Rt.api.get("$P/sites", cache = true).toString(),
    )

    override suspend fun jobs(): List<BrowserJob> =
        BrowserParse.jobs(Rt.api.get("$P/jobs", false).toString())

    override suspend fun job(id: String): BrowserJob {
        val reply = Rt.api.get("$P/jobs/${enc(id)}", false)
        // An unparseable reply surfaces as IllegalStateException.
        return BrowserParse.job(reply.toString()) ?: error("Unreadable job")
    }

    override suspend fun start(site: String, task: String?): BrowserJob = guard {
        val reply = Rt.api.post("$P/jobs", buildJsonObject {
            put("site", site)
            // A null task is still sent, as JSON null, so the key is always present.
            put("task", task)
        })
        BrowserParse.job(reply.toString()) ?: error("Unreadable reply")
    }

    override suspend fun approve(id: String, approved: Boolean, approvalId: String?) {
        guard {
            Rt.api.post("$P/jobs/${enc(id)}/approve", buildJsonObject {
                put("approved", approved)
                // Same here: approvalId is sent as JSON null when absent.
                put("approvalId", approvalId)
            })
        }
    }

    override suspend fun cancel(id: String) {
        // Posts an empty JSON object because the route takes no fields.
        guard { Rt.api.post("$P/jobs/${enc(id)}/cancel", JsonObject(emptyMap())) }
    }

    override suspend fun kill(active: Boolean) {
        guard { Rt.api.post("$P/kill", buildJsonObject { put("active", active) }) }
    }

    override suspend fun retryLogin(id: String) {
        guard(newRoute = true) {
            Rt.api.post("$P/jobs/${enc(id)}/retry-login", JsonObject(emptyMap()))
        }
    }

    override suspend fun release(id: String) {
        guard(newRoute = true) {
            Rt.api.post("$P/jobs/${enc(id)}/release", JsonObject(emptyMap()))
        }
    }

    override suspend fun takeover(id: String): Takeover = guard(newRoute = true) {
        val reply = Rt.api.post("$P/jobs/${enc(id)}/takeover", JsonObject(emptyMap()))
        // A reply without a usable link fails with IllegalStateException rather than returning
        // null.
        BrowserParse.takeover(reply.toString()) ?: error("No takeover link in the reply")
    }

    /**
     * The job's current screenshot. A 304 against [etag] means it is unchanged.
     */
    override suspend fun screenshot(id: String, etag: String?, width: Int): ShotResult =
        withContext(Dispatchers.IO) {
            // A missing token is reported as a 401 before any request, matching what a server
            // rejection would throw.
            val token = Rt.identity.token()
                ?: throw HttpStatusException("No API token", 401)
            val request = Request.Builder()
                .url("${Rt.api.baseUrl}$P/jobs/${enc(id)}/screenshot?w=$width")
                .header("Authorization", "Bearer $token")
                .apply { if (etag != null) header("If-None-Match", etag) }
                .build()
            // The body bytes are read inside use, before the response is closed.
            http.newCall(request).execute().use { response ->
                when {
                    // Echoes the caller's own etag back, with no image bytes.
                    response.code == 304 -> ShotResult(null, etag, notModified = true)
                    !response.isSuccessful -> throw HttpStatusException(
                        "Screenshot ${response.code}", response.code,
                    )
                    else -> ShotResult(response.body?.bytes(), response.header("ETag"), false)
                }
            }
        }
}
