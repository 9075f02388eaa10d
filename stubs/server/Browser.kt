// Stands in for the user's server that the app talks to at BuildConfig.BASE_URL: the browser
// agent behind /actions/browser (sites, jobs stepping through their statuses, approvals, kill
// switch, takeover links, PNG screenshots); job events go to the flow events queue.
package stubs.server

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.UUID
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/** A site the agent can work on; [gate] is what stops a job there before it is done. */
class Site(val id: String, val label: String, val origin: String, val gate: String?)

class Job(val id: String, val site: Site, val task: String?, val createdAt: Long) {
    var status = "queued"
    var result: String? = null
    var error: String? = null
    var awaiting: Map<String, Any?>? = null
    var approvalId: String? = null
    val steps = mutableListOf<String>()
    var cleared = false
    var stage = 0
    var heldUntil = 0L
    var version = 0
    val terminal get() = status in setOf("done", "failed", "cancelled")

    fun toJson() = obj("id" to id, "site" to site.id, "task" to task, "status" to status, "result" to result, "error" to error,
        "awaiting" to awaiting?.let { a -> obj(*a.toList().toTypedArray()) }, "approvalId" to approvalId, "steps" to steps.toList(),
        "createdAt" to createdAt)
}

class Browser(private val events: Events, private val base: () -> String) {
    val sites = listOf(
        Site("shop.example", "Shop", "https://shop.example", "approval"),
        Site("bank.example", "Bank", "https://bank.example", "credential_missing"),
        Site("news.example", "News", "https://news.example", null),
    )
    private val jobs = LinkedHashMap<String, Job>()
    private var nextId = 1
    @Volatile var killed = false

    @Synchronized fun handle(c: Call, r: List<String>): Reply = when {
        r == listOf("status") -> c.only("GET") {
            val active = jobs.values.count { !it.terminal }
            json(obj("killed" to killed, "activeJobs" to active, "note" to if (killed) "Kill switch on: jobs are paused" else "$active active job(s)"))
        }
        r == listOf("sites") -> c.only("GET") { json(obj("sites" to sites.map { obj("id" to it.id, "label" to it.label, "origin" to it.origin) })) }
        r == listOf("kill") -> c.only("POST") {
            killed = (c.body["active"] as? JsonPrimitive)?.booleanOrNull ?: throw Fail(400, "active must be true or false")
            json(obj("killed" to killed))
        }
        r == listOf("jobs") -> when (c.method) {
            "GET" -> json(obj("jobs" to jobs.values.reversed().map { it.toJson() }))
            "POST" -> {
                val id = c.body.str("site") ?: throw Fail(400, "site is required")
                val site = sites.firstOrNull { it.id == id } ?: throw Fail(400, "Unknown site $id")
                if (killed) throw Fail(423, "Kill switch is on")
                val job = Job("j${nextId++}", site, c.body.str("task"), System.currentTimeMillis())
                jobs[job.id] = job
                json(obj("job" to job.toJson()), 201)
            }
            else -> throw Fail(405, "Use GET or POST here")
        }
        r.size >= 2 && r[0] == "jobs" -> {
            val j = jobs[r[1]] ?: throw Fail(404, "No job ${r[1]}")
            when (r.drop(2).singleOrNull()) {
                null -> c.only("GET") { json(obj("job" to j.toJson())) }
                "screenshot" -> c.only("GET") { shot(c, j) }
                "cancel" -> c.only("POST") { open(j); set(j, "cancelled"); json(obj("job" to j.toJson())) }
                "approve" -> c.only("POST") { approve(c, j) }
                "retry-login" -> c.only("POST") {
                    live(j)
                    if (j.awaiting?.get("type") != "credential_missing") throw Fail(409, "Job is not waiting for a login")
                    j.cleared = true; set(j, "running", "Retry the login")
                    json(obj("job" to j.toJson()))
                }
                "takeover" -> c.only("POST") {
                    live(j)
                    j.heldUntil = System.currentTimeMillis() + 600_000
                    // The remote browser view itself is not rebuilt: the link only has the shape the app accepts.
                    val url = "https://takeover.example/take/${j.id}-${UUID.randomUUID()}"
                    j.steps += "Handed to you"; j.version++
                    json(obj("url" to url, "expiresAt" to j.heldUntil))
                }
                "release" -> c.only("POST") {
                    live(j)
                    if (j.heldUntil == 0L) throw Fail(409, "Job is not taken over")
                    j.heldUntil = 0; j.steps += "Control returned"; j.version++
                    json(obj("job" to j.toJson()))
                }
                else -> throw Fail(404, "Not found")
            }
        }
        else -> throw Fail(404, "Not found")
    }

    private fun open(j: Job) { if (j.terminal) throw Fail(409, "Job is already ${j.status}") }
    private fun live(j: Job) { if (killed) throw Fail(423, "Kill switch is on"); open(j) }

    private fun approve(c: Call, j: Job): Reply {
        live(j)
        if (j.status != "awaiting_approval") throw Fail(409, "Job is not awaiting approval")
        if (c.body.str("approvalId") != j.approvalId) throw Fail(409, "Approval id does not match")
        val ok = (c.body["approved"] as? JsonPrimitive)?.booleanOrNull ?: throw Fail(400, "approved must be true or false")
        if (ok) { j.cleared = true; set(j, "running", "Approved") }
        else { j.error = "Denied at approval"; set(j, "failed", "Denied", "browse-failed") }
        return json(obj("job" to j.toJson()))
    }

    private fun set(j: Job, status: String, step: String? = null, event: String? = null) {
        j.status = status
        if (status != "awaiting_approval") j.approvalId = null
        if (status != "needs_human" && status != "awaiting_approval") j.awaiting = null
        step?.let { j.steps += it }
        j.version++
        if (event != null) events.push(obj("trigger" to "jarvis/$event", "source" to "jarvis", "fields" to obj(
            "message" to "${j.site.label}: $step", "jobId" to j.id, "site" to j.site.id, "status" to status)))
    }

    /** One step for each job that is not waiting, held by the user or paused by the kill switch. */
    @Synchronized fun tick(now: Long) {
        if (killed) return
        for (j in jobs.values) {
            if (j.terminal || j.heldUntil > now || j.status == "awaiting_approval" || j.status == "needs_human") continue
            val s = j.site
            when (++j.stage) {
                1 -> set(j, "running", "Open ${s.origin}")
                2 -> set(j, "running", "Work on: ${j.task ?: "the start page"}")
                else -> if (s.gate == "approval" && !j.cleared) {
                    j.approvalId = "ap-${j.id}-${j.version}"
                    j.awaiting = mapOf("type" to "approval", "summary" to "Confirm ${j.task ?: "the order"} on ${s.label}",
                        "why" to "This step acts on your behalf", "approvalId" to j.approvalId)
                    set(j, "awaiting_approval", "Approval needed: ${j.task ?: "the order"}", "browse-approval")
                } else if (s.gate == "credential_missing" && !j.cleared) {
                    j.awaiting = mapOf("type" to "credential_missing", "summary" to "No saved login for ${s.label}",
                        "why" to "Add a credential, then retry the login", "url" to "${s.origin}/login")
                    set(j, "needs_human", "Login needed", "browse-needs_human")
                } else { j.result = "Finished on ${s.label}: ${j.task ?: "start page"}"; set(j, "done", "Done", "browse-done") }
            }
        }
    }

    /** A small PNG of the job's page: a status-coloured frame with one bar per step. */
    private fun shot(c: Call, j: Job): Reply {
        val w = (c.query["w"]?.toIntOrNull() ?: 320).coerceIn(32, 1280)
        val tag = "\"${j.id}-${j.version}-$w\""
        if (c.ex.requestHeaders.getFirst("If-None-Match") == tag) return Reply(304, null, headers = mapOf("ETag" to tag))
        val h = w * 5 / 8
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.WHITE; g.fillRect(0, 0, w, h)
        g.color = when (j.status) {
            "done" -> Color(0x2E7D32); "failed", "cancelled" -> Color(0xC62828)
            "awaiting_approval", "needs_human" -> Color(0xF9A825); else -> Color(0x1565C0)
        }
        g.fillRect(0, 0, w, h / 8)
        j.steps.forEachIndexed { i, _ -> g.fillRect(w / 16, h / 8 + (i + 1) * h / 12, w * (i % 3 + 4) / 8, h / 24) }
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(img, "png", out)
        return Reply(200, out.toByteArray(), "image/png", mapOf("ETag" to tag))
    }
}
