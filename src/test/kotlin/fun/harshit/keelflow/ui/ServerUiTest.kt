/*
 * Drives the Server screen against the server that ServedDevice starts, checking both the screen
 * and, through ServerApi, the watches the server actually stores. One test walks a family data
 * point through search, member choice, a dry test, creation, pause, resume and delete. The others
 * check that the server kill switch refuses writes until it is released, and how app-side checks,
 * server-side rejections and a rejected token show up on screen.
 */
package `fun`.harshit.keelflow.ui

import app.sync.SuiteSignIn
import `fun`.harshit.keelflow.engine.WatchSpec
import `fun`.harshit.keelflow.providers.ServerApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Job 19: the Server screen against the server stand-in: catalog, watches and the server kill switch. */
class ServerUiTest : ServedDevice() {
    /**
     * Every test starts on the Server screen.
     */
    @Before fun open() {
        perform("open keelflow://server")
    }

    /**
     * Reads the server's list directly and blocks until it arrives, so checks see what was stored,
     * independent of the screen.
     */
    private fun watches(): List<WatchSpec> = runBlocking { ServerApi.watches() }

    @Test fun familyWatchIsTestedCreatedPausedAndDeleted() {
        perform("tap Refresh catalog and watches")
        // The search label carries the catalog size, here 3 data points in the groups Home, News
        // and Markets.
        assertTrue(texts().containsAll(listOf("‹Search 3 data points: ›", "Home", "News", "Markets")))
        perform("type \"Search 3 data points\" trading pair")
        // Only the Markets group matches "trading pair"; Collapse rows are skipped so that the
        // group, its data point and the family line come first.
        assertEquals(listOf("Markets", "Market ticker", "family market.ticker.<member>  [normal]"),
            texts().dropWhile { it != "Markets" }.filter { it != "Collapse" }.take(3))
        assertFalse("Home" in texts())

        perform("tap Market ticker")
        perform("tap Create server watch")
        // A family data point needs a member before a watch can be created.
        assertTrue("Pick a member first" in texts())
        perform("tap Load members")
        perform("tap ETHUSDT")
        perform("tap cross above")
        perform("tap price")
        perform("type \"Goes above\" 1000")
        perform("type Name ETH above 1000")
        perform("type \"Cooldown between events (seconds)\" 30")
        perform("type \"Stop watching after (days)\" 0.5")
        perform("tap Test against the current value")
        // The reply to seen serves as the failure message; the dry test reports that the watch
        // would not fire and names the symbol.
        assertTrue(seen("Would not fire now. price is "), "symbol=ETHUSDT" in texts().single { it.startsWith("Would not fire now.") })
        perform("tap Create server watch")
        assertTrue("Watch created on the server. Add a flow with the Server trigger market.ticker.ETHUSDT." in texts())
        // The member completes the data point as market.ticker.ETHUSDT, "cross above" becomes
        // cross_above, params are strings, and 0.5 days becomes a ttlSec of 43_200 (0.5 × 86_400).
        assertEquals(listOf("ETH above 1000", "market.ticker.ETHUSDT", "cross_above", mapOf("field" to "price", "value" to "1000"), 30, 43_200),
            watches().single().run { listOf(name, dataPoint, condition, params, cooldownSec, ttlSec) })
        assertTrue(texts().contains("market.ticker.ETHUSDT: cross_above field=price value=1000\nfired 0, suppressed 0"))

        perform("tap More options")
        perform("tap Pause")
        // Pause, Resume and Delete each change the stored watch, read back right away.
        assertFalse(watches().single().enabled)
        perform("tap More options")
        perform("tap Resume")
        assertTrue(watches().single().enabled)
        perform("tap More options")
        perform("tap Delete")
        assertEquals(emptyList<WatchSpec>(), watches())
        // The Server watches section is gone once no watch is left.
        assertFalse("Server watches" in texts())
    }

    @Test fun serverKillSwitchBlocksWritesUntilReleased() {
        perform("tap Refresh catalog and watches")
        perform("tap Engage")
        seen("Server kill switch on")
        perform("tap Home")
        perform("tap Living room temperature")
        perform("tap every")
        perform("type \"Every N seconds\" 5")
        perform("tap Create server watch")
        seen("Kill switch is on: writes are blocked")
        // The refused create stores nothing.
        assertEquals(emptyList<WatchSpec>(), watches())
        perform("tap Close")
        perform("tap Release")
        seen("Server kill switch off")
        // After Close and Release, the test picks the data point and rule again before creating.
        perform("tap Living room temperature")
        perform("tap every")
        perform("type \"Every N seconds\" 5")
        perform("tap Create server watch")
        assertEquals(1, watches().size)
    }

    @Test fun rejectedWatchesAndTokensShowWhy() {
        perform("tap Refresh catalog and watches")
        perform("tap Home")
        perform("tap Living room temperature")
        perform("tap equals")
        perform("type Field celsius")
        // The app checks the watch first, the server then checks what the app cannot know.
        perform("tap Create server watch")
        // The app rejects equals without a value before asking the server.
        assertTrue(texts().toString(), "value is required (Becomes equal to)" in texts())
        perform("type Field humidity")
        perform("type \"Becomes equal to\" 20")
        perform("tap Create server watch")
        // The server rejects an unknown field; the form stays open, still offering Create server
        // watch.
        assertTrue(seen("home.temperature has no field humidity"), "Create server watch" in texts())
        assertEquals(emptyList<WatchSpec>(), watches())
        perform("tap Close")

        // The server was started with "tok", so a different token is refused on the next request.
        SuiteSignIn.handOver(app, "stale")
        perform("tap Refresh catalog and watches")
        assertTrue("Token rejected." in texts())
    }
}
