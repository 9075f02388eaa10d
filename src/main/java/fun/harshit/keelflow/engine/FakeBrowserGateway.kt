/*
 * Keeps a fake browser gateway in memory, where start, takeover, release, approve, retryLogin,
 * cancel and kill each append a text line to calls in call order. start also adds its job to list,
 * so jobs and job can return it. The live flag gates takeover, release and retryLogin, and
 * screenshot answers by comparing the caller's etag with the etag field.
 */
package `fun`.harshit.keelflow.engine

/** In-memory [BrowserGateway] that records the calls made to it. */
class FakeBrowserGateway : BrowserGateway {
    /**
     * While false, takeover, release and retryLogin throw BrowserUnavailable before recording
     * anything; approve, cancel and kill ignore it.
     */
    var live = false
    val calls = mutableListOf<String>()
    var etag = ""
    /**
     * The seeded job has an empty id, so job("") finds it.
     */
    val list = mutableListOf(
        BrowserJob("", "the-internet", "Log in", JobStatus.RUNNING),
    )

    override suspend fun status() = BrowserStatus()
    override suspend fun jobs(): List<BrowserJob> = list.toList()
    /**
     * first throws NoSuchElementException when no job has the id.
     */
    override suspend fun job(id: String): BrowserJob = list.first { it.id == id }
    override suspend fun sites(): List<BrowserSite> =
        listOf(BrowserSite("the-internet", "Practice site", "https://the-internet.herokuapp.com"))
    override suspend fun start(site: String, task: String?): BrowserJob {
        calls += "start $site"
        // The id is the list size plus one before adding, so with the seeded job the first start
        // gets "2" and the next gets "3".
        return BrowserJob((list.size + 1).toString(), site, task.orEmpty(), JobStatus.QUEUED)
            .also { list.add(it) }
    }

    override suspend fun takeover(id: String): Takeover {
        if (!live) throw BrowserUnavailable()
        calls += "takeover $id"
        return Takeover("https://flow.example/take/abc", expiresAt = 1)
    }

    override suspend fun release(id: String) {
        if (!live) throw BrowserUnavailable()
        calls += "release $id"
    }

    override suspend fun approve(id: String, approved: Boolean, approvalId: String?) {
        calls += "approve $id $approved $approvalId"
    }

    override suspend fun retryLogin(id: String) {
        if (!live) throw BrowserUnavailable()
        calls += "retry $id"
    }

    override suspend fun cancel(id: String) {
        calls += "cancel $id"
    }

    override suspend fun kill(active: Boolean) {
        calls += "kill $active"
    }

    /**
     * A null etag never equals the non-null field, so it always gets the two bytes back.
     */
    override suspend fun screenshot(id: String, etag: String?, width: Int) =
        if (etag == this.etag) ShotResult(null, etag, notModified = true)
        else ShotResult(byteArrayOf(1, 2), this.etag, false)
}
