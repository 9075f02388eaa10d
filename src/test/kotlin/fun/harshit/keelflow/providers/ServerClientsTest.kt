/*
 * Drives the app's server clients (ServerApi, ApiEventClient, BrowserApi, ListenerService and
 * SyncEngine) against a StubServer that accepts token "tok". Before each test the base URL is
 * pointed at that server and the token is handed over through SuiteSignIn, so client calls go out
 * authenticated; the server is stopped after each test. Suspending client calls run synchronously
 * through io. Watches, jobs and uploads progress on the server's own timing, so the assertions on
 * them poll with waitFor until the expected state appears.
 */
package `fun`.harshit.keelflow.providers

import app.sync.SuiteSignIn
import `fun`.harshit.keelflow.RtTest
import `fun`.harshit.keelflow.said
import `fun`.harshit.keelflow.engine.AwaitType
import `fun`.harshit.keelflow.engine.BrowserStatus
import `fun`.harshit.keelflow.engine.JobStatus
import `fun`.harshit.keelflow.engine.RunStatus
import `fun`.harshit.keelflow.engine.TakeoverGuard
import `fun`.harshit.keelflow.engine.Trigger
import `fun`.harshit.keelflow.engine.WatchSpec
import `fun`.harshit.keelflow.runtime.ApiEventClient
import `fun`.harshit.keelflow.runtime.ListenerService
import `fun`.harshit.keelflow.runtime.Rt
import `fun`.harshit.keelflow.sync.SyncEngine
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

/** The app's own server clients against the stand-in server, signed in as the suite hands the token over. */
@RunWith(RobolectricTestRunner::class)
class ServerClientsTest : RtTest() {
    /**
     * JUnit creates a fresh instance for each test, so every test starts its own server.
     */
    private val server = StubServer("tok", tickMs = 100).start()

    @Before fun signIn() {
        // The base URL is set first so the client reaches this test's server.
        System.setProperty("keelflow.baseUrl", server.baseUrl)
        SuiteSignIn.handOver(app, "tok")
    }

    @After fun stopServer() = server.stop()

    /**
     * runBlocking holds the test thread until the suspend block returns its value.
     */
    private fun <T> io(b: suspend () -> T): T = runBlocking { b() }
    /**
     * This watch fires every second on home.temperature.
     */
    private val warm = WatchSpec(name = "warm", dataPoint = "home.temperature", condition = "every", params = mapOf("everySec" to "1"))

    @Test fun serverApiReadsTheCatalogAndManagesWatches() {
        val catalog = io { ServerApi.catalog() }
        assertEquals(listOf("home.temperature", "news.headlines", "market.ticker"), catalog.map { it.id })
        // With the in-memory copy gone, the catalog comes back from the stored one.
        ServerApi::class.java.getDeclaredField("cache").apply { isAccessible = true }.set(ServerApi, null)
        // The private cache is cleared by reflection, so cachedCatalog must read the stored copy.
        // It returns entries as triggers, hence the comparison with toTrigger.
        assertEquals(catalog.map { it.toTrigger() }, ServerApi.cachedCatalog())
        assertEquals(listOf("BTCUSDT", "ETHUSDT", "SOLUSDT"), io { ServerApi.members("market.ticker") })
        assertEquals("BTCUSDT", io { ServerApi.datapoint("market.ticker.BTCUSDT") }["symbol"])
        // testWatch may return null; here it must report that the watch would fire now and list a
        // celsius field.
        assertTrue(io { ServerApi.testWatch(warm) }!!.let { it.wouldFireNow && "celsius" in it.fields })

        // While the server's kill switch is on, saving is refused; once off, the watch saves and fires.
        io { ServerApi.setServerKill(true, "test") }
        // saveWatch returns an error message, or null on success.
        assertEquals("Kill switch is on: writes are blocked", io { ServerApi.saveWatch(warm) })
        io { ServerApi.setServerKill(false, null) }
        assertNull(io { ServerApi.saveWatch(warm) })
        fun listed() = io { ServerApi.watches() }.single()
        // waitFor retries until the block is non-null, here once the server reports one firing.
        val held = waitFor("a firing") { listed().takeIf { it.fired == 1 } }
        assertEquals(listOf("warm", "home.temperature", "every", "1"),
            listOf(held.name, held.dataPoint, held.condition, held.params["everySec"]))

        // Enabling and disabling go by the server-assigned watch id.
        io { ServerApi.setWatchEnabled(held.id, false) }
        assertFalse(listed().enabled)
        io { ServerApi.setWatchEnabled(held.id, true) }
        assertTrue(listed().enabled)
        io { ServerApi.deleteWatch(held.id) }
        assertTrue(io { ServerApi.watches() }.isEmpty())
    }

    @Test fun emitActionPutsTheEventInTheServerQueue() {
        // Data values come back as strings, and the server adds source = "emit".
        assertEquals(RunStatus.OK, run(step("server", "emit", "name" to "hello", "data" to """{"a":1}""")).status)
        // A null cursor polls from the beginning of the queue.
        val ev = io { ApiEventClient.poll(null, 0) }.events.single()
        assertEquals("hello" to mapOf("a" to "1", "source" to "emit"), ev.trigger to ev.fields)
    }

    @Test fun listenerServicePollsAWatchEventIntoAServerTriggeredRun() {
        val f = save(flow("warmth", log("{{event.watch_name}} {{event.source}} {{event.condition}}"),
            trigger = Trigger("server", "home.temperature")))
        assertNull(io { ServerApi.saveWatch(warm) })
        // Creating and starting the service makes it begin polling for events.
        val service = Robolectric.buildService(ListenerService::class.java).create().startCommand(0, 1)
        try {
            assertEquals("warm watch every", said(runOf(f.id)))
            // The batch is acked on the server and its cursor kept for the next poll.
            assertEquals("1", waitFor("the ack") { Rt.db.kvGet("server_cursor")?.takeIf { server.events.poll(null, 1, 0).isEmpty() } })
        } finally {
            // Destroyed in finally so polling stops even when an assertion fails.
            service.destroy()
        }
    }

    @Test fun browserApiDrivesJobsThroughTheAgent() {
        // reach polls the job until it shows the wanted status and returns that snapshot.
        fun reach(id: String, s: JobStatus) = waitFor("job $id $s") { io { BrowserApi.job(id) }.takeIf { it.status == s } }
        // A fresh server is not killed and has no active jobs.
        assertEquals(BrowserStatus(false, 0, "0 active job(s)"), io { BrowserApi.status() })
        assertEquals(listOf("shop.example", "bank.example", "news.example"), io { BrowserApi.sites() }.map { it.id })
        // Two jobs on one site and one on another; each starts queued.
        val (buy, drop, bank) = listOf("shop.example", "shop.example", "bank.example").map { io { BrowserApi.start(it, "task") } }
        assertEquals(JobStatus.QUEUED, buy.status)
        assertEquals(setOf(buy.id, drop.id, bank.id), io { BrowserApi.jobs() }.map { it.id }.toSet())

        // The approval id from the awaiting snapshot is passed back with the approval.
        val ask = reach(buy.id, JobStatus.AWAITING_APPROVAL)
        val link = io { BrowserApi.takeover(buy.id) }
        // The takeover URL must pass TakeoverGuard and is shown as the failure message.
        assertTrue(link.url, TakeoverGuard.allowed(link.url))
        io { BrowserApi.release(buy.id) }
        io { BrowserApi.approve(buy.id, true, ask.approvalId) }
        assertEquals("Finished on Shop: task", reach(buy.id, JobStatus.DONE).result)

        // The second shop job is cancelled while it waits for approval.
        reach(drop.id, JobStatus.AWAITING_APPROVAL)
        io { BrowserApi.cancel(drop.id) }
        reach(drop.id, JobStatus.CANCELLED)
        // The first fetch, with no etag, returns image bytes and a new etag.
        val shot = io { BrowserApi.screenshot(drop.id, null, 64) }
        assertTrue(shot.bytes!!.size > 8 && shot.etag != null && !shot.notModified)
        // Repeating with that etag returns notModified, no bytes and the same etag.
        assertTrue(io { BrowserApi.screenshot(drop.id, shot.etag, 64) }.let { it.notModified && it.bytes == null && it.etag == shot.etag })

        // The bank job stops for a missing credential until retryLogin moves it on.
        assertEquals(AwaitType.CREDENTIAL_MISSING, reach(bank.id, JobStatus.NEEDS_HUMAN).awaiting)
        io { BrowserApi.retryLogin(bank.id) }
        reach(bank.id, JobStatus.DONE)

        io { BrowserApi.kill(true) }
        assertTrue(io { BrowserApi.status() }.killed)
        // While killed, start throws, and its message is checked.
        assertEquals("The browser agent is stopped (kill switch is on)",
            runCatching { io { BrowserApi.start("news.example", null) } }.exceptionOrNull()?.message)
        io { BrowserApi.kill(false) }
        assertFalse(io { BrowserApi.status() }.killed)
    }

    @Test fun syncUploadsASavedFlowAndARunToTheServer() {
        // Sync is off until enabled here.
        SyncEngine.enabled = true
        // The accessToken parameter is there to check that it is never uploaded.
        val r = run(step("flow", "log", "message" to "x", "accessToken" to "abc123"))
        fun records() = io { Rt.api.get("/actions/sync/records", false) }
        // Reads the entityId of every stored sync record.
        fun stored() = records().jsonObject["records"]!!.jsonArray
            .map { it.jsonObject["payload"]!!.jsonObject["entityId"]!!.jsonPrimitive.content }
        // Waits until the run's record is stored and nothing is left queued.
        val ids = waitFor("the uploads") { stored().takeIf { r.id in it && SyncEngine.statusLine().startsWith("0 queued") } }
        assertTrue(r.flowId in ids)
        // A credential-shaped key is left out in any case.
        assertFalse(records().toString().contains("abc123"))
        val line = SyncEngine.statusLine()
        // At least one item was sent, none failed, and the last-upload age is given in seconds.
        assertTrue(line, Regex("0 queued, [1-9]\\d* sent, 0 failed · last upload \\d+s ago").matches(line))
    }
}
