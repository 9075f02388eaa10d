package `fun`.harshit.keelflow.runtime

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager

import app.sync.Api
import app.sync.Identity

import `fun`.harshit.keelflow.data.FlowDb
import `fun`.harshit.keelflow.data.Secrets
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.FlowEngine
import `fun`.harshit.keelflow.engine.FlowJson
import `fun`.harshit.keelflow.engine.FlowRules
import `fun`.harshit.keelflow.engine.RunRecord
import `fun`.harshit.keelflow.engine.RunSink
import `fun`.harshit.keelflow.engine.RunState
import `fun`.harshit.keelflow.engine.SafetyConfig
import `fun`.harshit.keelflow.engine.TriggerEvent
import `fun`.harshit.keelflow.providers.LiveRegistry
import `fun`.harshit.keelflow.sync.FlowIngest

import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The one process-wide object: lazily built storage, engine and helpers,
 * plus the coroutine scope that runs dispatched events.
 */
object Rt {
    lateinit var app: Application
        private set

    @Volatile var foreground: Boolean = false

    val db: FlowDb by lazy { FlowDb(app) }
    val secrets: Secrets by lazy { Secrets(app) }
    val identity: Identity by lazy { Identity(app) }
    val api: Api by lazy { Api({ identity.token() }, File(app.cacheDir, "api")) }
    /**
     * SupervisorJob keeps one failed dispatch from cancelling the others on this scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val registry: LiveRegistry by lazy { LiveRegistry(app) }
    val notifier: Notifier by lazy { Notifier(app) }
    val approvals: ApprovalBroker by lazy { ApprovalBroker(app) }

    /**
     * Must run before any lazy member is touched, since they all build from app.
     */
    fun init(application: Application) { app = application }

    /** Called after each recorded run and whenever the pause or kill switch changes. */
    val logListeners: CopyOnWriteArrayList<() -> Unit> = CopyOnWriteArrayList()

    private val sink = object : RunSink {
        override fun record(r: RunRecord) {
            // Listeners fire after the row is stored, so they can read the new run.
            db.record(r)
            logListeners.forEach { it() }
        }
        override fun saveWaiting(state: RunState) = db.saveWaiting(state)
        override fun removeWaiting(runId: String) = db.removeWaiting(runId)
        override fun waiting(): List<RunState> = db.waiting()
    }

    val engine: FlowEngine by lazy {
        FlowEngine(
            db, sink, registry, SystemClock,
            { config },
            { ambient() },
            { secrets.flowToken(it) },
            approvals,
            notifier,
        )
    }

    // Cached safety config; replaced on write.
    @Volatile private var cfg: SafetyConfig? = null
    /**
     * Parsed from the "safety" key on first use, then served from the cache until the setter
     * replaces it.
     */
    private val stored: SafetyConfig
        get() = cfg ?: FlowJson.config(db.kvGet("safety")).also { cfg = it }

    /**
     * While handed over, the kill switch reads as on; writes keep the stored kill switch, which
     * only [setKillSwitch] changes then.
     */
    var config: SafetyConfig
        get() {
            val stored = stored
            // While handed over, reads always see the kill switch on, whatever is stored; resuming
            // restores the stored value.
            return if (isHandedOver && !stored.killSwitch) stored.copy(killSwitch = true) else stored
        }
        set(v) {
            // Keeps the stored kill switch while handed over, so writing back a config read during
            // hand-over doesn't persist the forced "on".
            val config = if (isHandedOver) v.copy(killSwitch = stored.killSwitch) else v
            cfg = config
            db.kvPut("safety", FlowJson.config(config).toString())
        }

    /** Best-effort device and network state plus stored memory; a field that can't be read is omitted. */
    fun ambient(): Map<String, String> = LinkedHashMap<String, String>().apply {
        runCatching {
            // A null receiver only returns the last sticky battery intent without registering
            // anything.
            app.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let {
                val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = it.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                // Percent from level and scale, e.g. 45 of 50 gives 90; the scale floor of 1
                // avoids division by zero, and a missing level (-1) omits the key.
                if (level >= 0) put("device.battery", "${(level * 100 / scale.coerceAtLeast(1))}")
                put("device.charging", (it.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0).toString())
            }
        }
        try {
            val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val caps = cm.getNetworkCapabilities(cm.activeNetwork)
            put("net.type", when {
                caps == null -> "none"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> "other"
            })
            put("net.vpn", (caps?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true).toString())
        } catch (e: Throwable) {}
        // Memory entries go in as mem.<name>, the {{mem.name}} that flow.remember promises.
        try { db.memory().forEach { (k, v) -> put("mem.$k", v) } } catch (e: Throwable) {}
    }

    /** Hands the event to server ingest, then runs it through the engine on the runtime scope. */
    fun dispatch(event: TriggerEvent, after: () -> Unit = {}) {
        // Runs on the caller's thread before the engine run starts, whatever that run's outcome.
        FlowIngest.serverEvent(event)
        scope.launch {
            // Re-arm and call back even if the run throws.
            try {
                engine.dispatch(event)
            } finally {
                runCatching { Scheduler.afterRun(app) }
                after()
            }
        }
    }

    fun flows(): List<Flow> = db.flows()

    /** Cached hand-over (pause) flag, stored under "handover". */
    @Volatile private var handedOver: Boolean? = null
    /**
     * Only the exact value "assistant" counts as handed over; the flag is read once and then
     * updated by setHandover.
     */
    val isHandedOver: Boolean get() = handedOver
        ?: (db.kvGet("handover") == "assistant").also { handedOver = it }

    /**
     * The one hook for anything that changes the flow set. Re-arms the time alarms and
     * the local listeners, refreshes the persistent notification, and syncs the
     * registry's subscriptions.
     */
    fun onFlowsChanged() {
        Scheduler.rearm(app)
        ListenerService.sync(app)
        Notifier.refreshPersistent(app)
        scope.launch { runCatching { registry.syncSubscriptions(flows()) } }
    }

    fun save(flow: Flow) { db.save(flow); onFlowsChanged() }

    /** Apply a user edit and reset the flow's breaker. */
    fun saveEdited(flow: Flow): Flow {
        val saved = FlowRules.afterEdit(flow, System.currentTimeMillis())
        db.save(saved)
        // The breaker resets only after the edited flow is saved.
        engine.resetBreaker(saved.id)
        onFlowsChanged()
        return saved
    }

    /** Set hand-over. Pausing denies all pending approvals. */
    fun setHandover(paused: Boolean) {
        db.kvPut("handover", if (paused) "assistant" else null)
        handedOver = paused
        if (paused) approvals.denyAll()
        Scheduler.rearm(app)
        ListenerService.sync(app)
        Notifier.refreshPersistent(app)
        logListeners.forEach { it() }
    }

    fun setKillSwitch(on: Boolean) {
        // Stored past the hand-over rule of [config], so a change made while handed over is kept.
        stored.copy(killSwitch = on).let { cfg = it; db.kvPut("safety", FlowJson.config(it).toString()) }
        if (on) approvals.denyAll()
        Scheduler.rearm(app)
        ListenerService.sync(app)
        Notifier.refreshPersistent(app)
        logListeners.forEach { it() }
    }
}
