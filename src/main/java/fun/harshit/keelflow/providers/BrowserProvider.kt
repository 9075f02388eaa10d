/*
 * Checks the site and task arguments, starts one browser agent job through the replaceable
 * gateway, and returns the job id and status as outputs. When the gateway throws, the result's
 * retryable flag depends on the kind of error and, for HTTP errors, on the status code.
 */
package `fun`.harshit.keelflow.providers

import app.sync.HttpStatusException
import `fun`.harshit.keelflow.engine.ActionResult
import `fun`.harshit.keelflow.engine.BrowserGateway
import `fun`.harshit.keelflow.engine.FlowProvider
import `fun`.harshit.keelflow.engine.ProviderDescription
import `fun`.harshit.keelflow.engine.Sensitivity
import java.util.concurrent.CancellationException

/** Starts browser agent jobs on the server through [gateway]. */
object BrowserProvider : FlowProvider {
    override val id = "browser_agent"

    /** Replaceable gateway; defaults to [BrowserApi]. */
    var gateway: BrowserGateway = BrowserApi

    override fun describe() = ProviderDescription(
        id = id,
        label = "Browser agent",
        actions = listOf(
            act(
                "browser_job_start", "Start a browser agent job",
                "Asks the server browser agent to do a task on a registered site. Sensitive: it may log in and click.",
                Sensitivity.SENSITIVE,
                fields = listOf(
                    f("site", required = true, hint = "a site id from Browser agent > Start"),
                    f("task", required = true),
                ),
                outputs = listOf(f("jobId"), f("status")),
            ),
        ),
    )

    override suspend fun invoke(action: String, args: Map<String, String>): ActionResult {
        if (action != "browser_job_start") return ActionResult(false, message = "Unknown action $action")
        val site = args["site"].orEmpty().trim()
        val task = args["task"].orEmpty().trim()
        // Both values are trimmed first, so input made only of whitespace counts as missing.
        if (site.isEmpty() || task.isEmpty()) return ActionResult(false, message = "site and task are required")
        return try {
            val job = gateway.start(site, task)
            // The status output is the job status name in lower case.
            ok(
                "Job ${job.id} started",
                "jobId" to job.id,
                "status" to job.status.name.lowercase(),
            )
        } catch (e: CancellationException) {
            // This rethrow lets coroutine cancellation propagate instead of becoming a failed
            // result. It must stay before the general Exception catch.
            throw e
        } catch (e: Exception) {
            // Client errors (HTTP status below 500) are not worth retrying.
            val retry = e !is HttpStatusException || e.statusCode >= 500
            // For example, a status of 404 gives retryable false and 503 gives true. Any error
            // that is not an HttpStatusException, such as a network failure, is retryable.
            ActionResult(false, message = (e.message ?: "failed").take(160), retryable = retry)
        }
    }
}
