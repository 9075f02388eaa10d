package `fun`.harshit.keelflow.engine

import app.sync.HttpStatusException

/** Browser automation operations available to the engine. */
interface BrowserGateway {
    suspend fun status(): Any
    suspend fun sites(): Any
    @Throws(HttpStatusException::class, BrowserUnavailable::class)
    suspend fun start(site: String, task: String): Any
    /**
     * jobs and job may return null, unlike the other calls.
     */
    suspend fun jobs(): Any?
    suspend fun job(id: String): Any?
    @Throws(HttpStatusException::class, BrowserUnavailable::class)
    suspend fun cancel(id: String): Any
    @Throws(HttpStatusException::class, BrowserUnavailable::class)
    suspend fun approve(id: String, approved: Boolean, approvalId: String): Any
    @Throws(HttpStatusException::class, BrowserUnavailable::class)
    suspend fun takeover(id: String): Any
    @Throws(HttpStatusException::class, BrowserUnavailable::class)
    suspend fun release(id: String): Any
    suspend fun screenshot(id: String, etag: String?, width: Int): Any
    @Throws(HttpStatusException::class, BrowserUnavailable::class)
    suspend fun retryLogin(id: String): Any
    @Throws(HttpStatusException::class, BrowserUnavailable::class)
    suspend fun kill(active: Boolean): Any
}
