/*
 * Defines the browser operations the engine can call: status and site queries, starting and
 * managing jobs, approval, takeover and release, screenshots, login retries and kill. All are
 * suspend functions, so callers need a coroutine. Only some declare HttpStatusException and
 * BrowserUnavailable through @Throws. status, sites, jobs, job and screenshot declare nothing,
 * though Kotlin does not enforce checked exceptions either way.
 */
package `fun`.harshit.keelflow.engine

import app.sync.HttpStatusException

/** Browser automation operations available to the engine. */
interface BrowserGateway {
    suspend fun status(): BrowserStatus
    suspend fun sites(): List<BrowserSite>
    @Throws(HttpStatusException::class, BrowserUnavailable::class)
    suspend fun start(site: String, task: String?): BrowserJob
    suspend fun jobs(): List<BrowserJob>
    suspend fun job(id: String): BrowserJob
    @Throws(HttpStatusException::class, BrowserUnavailable::class)
    suspend fun cancel(id: String)
    @Throws(HttpStatusException::class, BrowserUnavailable::class)
    suspend fun approve(id: String, approved: Boolean, approvalId: String?)
    @Throws(HttpStatusException::class, BrowserUnavailable::class)
    suspend fun takeover(id: String): Takeover
    @Throws(HttpStatusException::class, BrowserUnavailable::class)
    suspend fun release(id: String)
    suspend fun screenshot(id: String, etag: String?, width: Int): ShotResult
    @Throws(HttpStatusException::class, BrowserUnavailable::class)
    suspend fun retryLogin(id: String)
    @Throws(HttpStatusException::class, BrowserUnavailable::class)
    suspend fun kill(active: Boolean)
}
