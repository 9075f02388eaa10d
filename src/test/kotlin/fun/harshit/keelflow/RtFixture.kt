/*
 * Shared Robolectric fixture for the runtime tests. freshRt rewinds the process-wide Rt object
 * before each test by reflection. RtTest builds flows and steps, fires them through the FIRE
 * broadcast and polls FlowDb with bounded waits, while LocalServer and signedInServer stand up
 * loopback HTTP servers for the app's Api. A test passes through freshRuntime first and through
 * stopSyncAndServers last, which turns sync off, drops the base-URL property and stops every
 * server made during the test.
 */
package `fun`.harshit.keelflow

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.database.sqlite.SQLiteOpenHelper
import android.os.Looper
import app.sync.SuiteSignIn
import com.sun.net.httpserver.HttpServer
import `fun`.harshit.keelflow.data.FlowDb
import `fun`.harshit.keelflow.engine.ActionStep
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.FlowRules
import `fun`.harshit.keelflow.engine.RunMode
import `fun`.harshit.keelflow.engine.RunRecord
import `fun`.harshit.keelflow.engine.RunStatus
import `fun`.harshit.keelflow.engine.Step
import `fun`.harshit.keelflow.engine.Trigger
import `fun`.harshit.keelflow.runtime.ListenerService
import `fun`.harshit.keelflow.runtime.Rt
import `fun`.harshit.keelflow.sync.SyncEngine
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Rt lives as long as the process, while Robolectric gives each test a new Application: its
 * lazies are rebuilt from Rt's own initialisers so that they bind to this test's app.
 */
fun freshRt() {
    val rt = Rt::class.java
    // Lazy's unset marker, read reflectively so that a lazy can be put back to its not-initialised
    // state.
    val unset = Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null)
    for (f in rt.declaredFields) {
        f.isAccessible = true
        // These two fields are not lazies, so they are nulled here instead of being rewound.
        if (f.name == "cfg" || f.name == "handedOver") f.set(null, null)
        // Only fields that back by-lazy properties end in $delegate; every other field is left as
        // it is.
        if (!f.name.endsWith("\$delegate")) continue
        val lazy = f.get(null) as Lazy<*>
        // The last test's database is closed rather than left to the garbage collector.
        (lazy.takeIf { it.isInitialized() }?.value as? FlowDb)?.let { db ->
            (FlowDb::class.java.getDeclaredField("helper").apply { isAccessible = true }.get(db) as SQLiteOpenHelper).close()
        }
        // Finds Rt's own initialiser for this lazy by name, for example db$delegate becomes
        // db_delegate$lambda$0, and calls it as a static method.
        val init = rt.getDeclaredMethod(f.name.replace("\$delegate", "_delegate\$lambda\$0")).apply { isAccessible = true }
        // Putting the initialiser back and setting the value to the unset marker makes the next
        // read run Rt's initialiser again against the current app.
        lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }.set(lazy, { init.invoke(null) })
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, unset)
    }
    // Plain flags are reset by hand so that nothing left over from the last test claims the app or
    // the listener is up.
    Rt.foreground = false
    ListenerService.running = false
}

/** What the run's last step (a log) said. */
fun said(r: RunRecord) = r.steps.last().detail.substringAfterLast(" -> ")

/**
 * Shared setup of the runtime tests: the app as Robolectric starts it (KeelFlowApp from the
 * manifest), flows fired through the app's own broadcasts, bounded waits on the real FlowDb.
 */
abstract class RtTest {
    protected val app: Application = RuntimeEnvironment.getApplication()
    protected val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    protected val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private val servers = mutableListOf<HttpServer>()
    private var n = 0

    @Before fun freshRuntime() = freshRt()

    @After fun stopSyncAndServers() {
        SyncEngine.enabled = false
        System.clearProperty("keelflow.baseUrl")
        servers.forEach { it.stop(0) }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Polls [get] for up to 5 s, running the main looper in between. */
    fun <T : Any> waitFor(what: String, get: () -> T?): T {
        // The looper is idled before each poll, so that main-thread work posted by broadcasts can
        // finish first.
        val end = System.currentTimeMillis() + 5_000
        while (true) {
            idle()
            get()?.let { return it }
            // The deadline is checked after the poll, so a value that arrives right at the
            // deadline still counts; otherwise the wait fails with IllegalStateException naming
            // what it was waiting for.
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Waits until nothing runs on the runtime's scope any more. */
    fun settle() { waitFor("the runtime to settle") { Unit.takeIf { Rt.scope.coroutineContext.job.children.none { it.isActive } } }; idle() }

    // Unless a trigger is passed, the flow is enabled, LIVE and started by external.fire, and its
    // name is "Flow " plus the id.
    fun flow(id: String, vararg steps: Step, trigger: Trigger = Trigger("external", "fire")) =
        Flow(id, "Flow $id", enabled = true, mode = RunMode.LIVE, triggers = listOf(trigger), steps = steps.toList())

    // Step ids come from the shared counter n as s1, s2, ..., so they stay unique within a test.
    fun step(provider: String, action: String, vararg args: Pair<String, String>, result: String = "") =
        ActionStep("s${++n}", provider = provider, action = action, args = args.toMap(), resultVar = result)

    fun log(message: String) = step("flow", "log", "message" to message)

    /** Confirms the flow's sensitive steps for real mode, as going live does. */
    fun confirmed(f: Flow) = f.copy(liveConfirmedSig = FlowRules.sensitiveSignature(f, Rt.registry))

    fun save(f: Flow): Flow = f.also { Rt.save(it) }

    // At most 20 runs; runOf takes the first as the newest.
    fun runs(flowId: String) = Rt.db.runs(flowId = flowId, limit = 20)

    /** The newest run once the flow has [count] runs. */
    fun runOf(flowId: String, count: Int = 1): RunRecord =
        waitFor("run $count of $flowId") { runs(flowId).takeIf { it.size >= count }?.first() }

    /** The FIRE broadcast an outside app sends, with the flow's token unless told otherwise. */
    fun fire(f: Flow, vars: String = "{}", token: String = Rt.secrets.flowToken(f.id) ?: Rt.secrets.newFlowToken(f.id)) =
        app.sendBroadcast(Intent("fun.harshit.keelflow.action.FIRE").putExtra("flow", f.id).putExtra("vars", vars).putExtra("token", token))

    /** Saves a flow of [steps], fires it and returns its finished run. */
    fun run(vararg steps: Step, edit: (Flow) -> Flow = { it }): RunRecord {
        // The same counter gives each flow a fresh id (run1, run2, ...), and edit can confirm or
        // change the flow before it is saved.
        val f = save(edit(flow("run${++n}", *steps)))
        fire(f)
        // A WAITING run has not finished, so polling goes on until the run reaches any other
        // status.
        return waitFor("run of ${f.id}") { runs(f.id).firstOrNull()?.takeIf { it.status != RunStatus.WAITING } }
    }

    /** A JDK HttpServer on 127.0.0.1 recording "METHOD path auth body" per request. */
    inner class LocalServer(reply: (path: String, body: String) -> String) {
        /**
         * The handler thread adds hits while the test thread reads them, which a copy-on-write
         * list allows.
         */
        val hits = CopyOnWriteArrayList<String>()
        private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = ex.requestBody.readBytes().decodeToString()
                // A missing Authorization header shows up as "null" in the hit.
                hits += "${ex.requestMethod} ${ex.requestURI} ${ex.requestHeaders.getFirst("Authorization")} $body"
                val out = reply(ex.requestURI.path, body).toByteArray()
                ex.sendResponseHeaders(200, out.size.toLong())
                ex.responseBody.use { it.write(out) }
            }
            start()
            // Registered so that the @After teardown stops it.
            servers += this
        }
        val url = "http://127.0.0.1:${http.address.port}"
    }

    /** A local server that the app's Api points at, signed in with "test-token". */
    fun signedInServer(reply: (path: String, body: String) -> String) = LocalServer(reply).also {
        // Set before the hand-over, so an Api built afterwards points at this server.
        System.setProperty("keelflow.baseUrl", it.url)
        SuiteSignIn.handOver(app, "test-token")
    }
}
