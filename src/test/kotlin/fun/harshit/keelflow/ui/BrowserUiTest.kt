/*
 * Drives the browser agent screen through the text commands that ServedDevice accepts, and checks
 * both what the screen shows and what BrowserApi reports about its jobs. Every test starts on the
 * browser screen, which the @Before hook opens. The helpers start a job through the dialog, find
 * the takeover WebView by walking the view tree, and build requests for probing that WebView's
 * client. The first test follows one job through validation, approval, takeover with its URL
 * guard, release and the kill switch. The second covers deny, the missing-login card with its
 * retry on return, cancellation and the list's order.
 */
package `fun`.harshit.keelflow.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import `fun`.harshit.keelflow.engine.BrowserJob
import `fun`.harshit.keelflow.engine.TakeoverGuard
import `fun`.harshit.keelflow.providers.BrowserApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 21: the Browser agent screen and job detail against the server stand-in. */
class BrowserUiTest : ServedDevice() {
    @Before fun open() {
        perform("open keelflow://browser")
    }

    /**
     * Blocks the test thread on BrowserApi.jobs() and takes the first entry, so it throws when no
     * job exists.
     */
    private fun job(): BrowserJob = runBlocking { BrowserApi.jobs() }.first()

    /**
     * The dialog must already be open through "Start a job". The site is picked before the task is
     * typed, and Start is tapped last.
     */
    private fun startJob(site: String, task: String) {
        perform("tap Start a job")
        perform("tap $site")
        perform("type \"What should it do?\" $task")
        perform("tap Start")
    }

    /**
     * Depth-first search that starts at the window's decor view. It returns the view itself when
     * it is a WebView, otherwise the first WebView among the children in index order, or null when
     * there is none.
     */
    private fun webView(v: View = activity!!.window.decorView): WebView? = v as? WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    /**
     * Always a main-frame GET request with no redirect, no gesture and no headers, so the client's
     * answer can depend only on the URL.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test fun jobIsStartedTakenOverApprovedAndTheAgentStopped() {
        // Start with no site and no task is refused and shows the validation message; Cancel
        // closes the dialog before the real job is started.
        perform("tap Start a job")
        perform("tap Start")
        assertTrue("Pick a site and describe the task" in texts())
        perform("tap Cancel")
        startJob("Shop", "buy milk")
        assertTrue(texts().containsAll(listOf("shop.example", "buy milk", "Take control", "Cancel job")))
        // The approval card names the task and the site and says the step acts for the user.
        seen("Allow this step?")
        assertTrue(texts().containsAll(listOf("needs approval", "Confirm buy milk on Shop", "This step acts on your behalf")))

        // The phone takes the session over in a guarded WebView, then hands it back.
        perform("tap Take control")
        val web = webView()!!
        val url = shadowOf(web).lastLoadedUrl
        // The URL the takeover view loaded must pass TakeoverGuard, and the job's steps must
        // already record the hand-over.
        assertTrue(url, TakeoverGuard.allowed(url) && "Handed to you" in job().steps)
        val client = web.webViewClient
        // false lets the WebView load the page itself; true blocks the navigation. The third URL
        // shows the takeover host only as userinfo before the @, and it is blocked like any other
        // host.
        assertFalse(client.shouldOverrideUrlLoading(web, request(url)))
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://evil.example/take/x")))
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://takeover.example@evil.example/take/x")))
        // A null result lets the live-session request go on as normal, while a subresource from
        // another host gets a 403 response instead.
        assertNull(client.shouldInterceptRequest(web, request("wss://takeover.example/live")))
        assertEquals(403, client.shouldInterceptRequest(web, request("https://cdn.evil.example/a.js"))!!.statusCode)
        perform("tap Release control")
        // Releasing destroys the WebView, removes it from the tree so the search returns null, and
        // records the return in the job's steps.
        assertTrue(shadowOf(web).wasDestroyCalled() && "Control returned" in job().steps)
        assertNull(webView())

        // The approval was still pending through the takeover and release; Allow completes the
        // job.
        perform("tap Allow")
        seen("Finished on Shop: buy milk")
        assertTrue("done" in texts())
        perform("tap Back")
        // Only after the second tap does the status report killed; after that a new job is refused
        // with the kill-switch message instead of starting.
        perform("tap Stop everything")
        perform("tap Stop everything")
        assertTrue(runBlocking { BrowserApi.status() }.killed)
        startJob("News", "read")
        assertTrue("The browser agent is stopped (kill switch is on)" in texts())
    }

    @Test fun cardsDenyAddALoginAndRetryOnReturnAndCancel() {
        startJob("Shop", "buy milk")
        seen("Allow this step?")
        // Denying the approval fails the job.
        perform("tap Deny")
        seen("Denied at approval")
        assertTrue("failed" in texts())
        perform("tap Back")

        startJob("Bank", "check balance")
        seen("No saved login for this site")
        // Coming back to the app retries only after the user went to Keel Vault.
        perform("resume")
        assertFalse("Retrying the login" in texts())
        perform("tap Add login in Keel Vault")
        // The vault intent is a VIEW with the site origin URL-encoded as a query parameter, and it
        // is pinned to the vault's package.
        val vault = shadowOf(app).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "keelvault://add?origin=https%3A%2F%2Fbank.example", "com.example.keelvault"),
            listOf(vault.action, vault.dataString, vault.`package`))
        // Returning after the vault was opened retries the login, and the job then finishes.
        perform("resume")
        assertTrue("Retrying the login" in texts())
        seen("Finished on Bank: check balance")
        perform("tap Back")

        startJob("News", "read")
        perform("tap Cancel job")
        seen("cancelled")
        assertEquals("cancelled", job().status.name.lowercase())
        // The list shows each job with its status, newest first.
        perform("tap Back")
        // dropWhile discards every text before the first job row. Each job then shows site, task
        // and status, newest first.
        assertEquals(listOf("news.example", "read", "cancelled", "bank.example", "check balance", "done", "shop.example", "buy milk", "failed"),
            texts().dropWhile { it != "news.example" })
    }
}
