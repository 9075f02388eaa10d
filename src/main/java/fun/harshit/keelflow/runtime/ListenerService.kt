/*
 * Keeps a foreground service alive while the subscriptions need device or server events, turning
 * system broadcasts and default-network changes into "device" TriggerEvents sent through
 * Rt.dispatch, and running a server poll loop. onStartCommand goes to the foreground, refreshes
 * Subs, then calls arm(), which registers only the receiver and network callback the current
 * Subs.state asks for. disarm() undoes those registrations and resets the baseline fields, and
 * both arm() and onDestroy call it first. The battery and network handlers compare each sample
 * with the last one, so only edges emit. The companion's sync starts or stops the service to match
 * Subs.needsService, and the poll coroutine calls it again once its loop ends.
 */
package `fun`.harshit.keelflow.runtime

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import `fun`.harshit.keelflow.engine.PollLoop
import `fun`.harshit.keelflow.engine.TriggerEvent
import `fun`.harshit.keelflow.sync.FlowIngest
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Foreground service hosting the resident device listeners and the server event poll; all
 * listeners registered here are torn down when it stops.
 */
class ListenerService : Service() {

    /**
     * Receiver registered by arm(), or null when no broadcast action was requested; disarm()
     * unregisters and clears it.
     */
    private var receiver: BroadcastReceiver? = null
    private var netCb: ConnectivityManager.NetworkCallback? = null
    private var poll: Job? = null
    /**
     * A negative value means no battery sample has been seen yet, so the next sample only sets the
     * baseline.
     */
    private var lastLevel = -1
    private var lastCharging: Boolean? = null
    /**
     * Last default-network sample as (transport name, VPN present); null until the first callback
     * arrives.
     */
    private var lastNet: Pair<String, Boolean>? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notif = Notifier.listenerNotification(this)
        try {
            // From API 34 the foreground service type is passed explicitly; older releases use the
            // two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(Notifier.ID_LISTENER, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            } else {
                startForeground(Notifier.ID_LISTENER, notif)
            }
        } catch (e: Exception) {
            // Going to the foreground can be refused (e.g. when started from the background);
            // bail out cleanly instead of crashing.
            stopSelf()
            return START_NOT_STICKY
        }
        // running is set before the needsService check; if the service then stops itself,
        // onDestroy clears it again.
        running = true
        // Refresh the interest snapshot before deciding whether the service is still needed.
        Subs.refresh()
        if (!Subs.needsService) {
            stopSelf()
            return START_NOT_STICKY
        }
        arm()
        // The listener's notice replaces the persistent one posted before it ran.
        Notifier.refreshPersistent(this)
        // START_STICKY lets the system recreate the service after it is killed, which runs this
        // method and re-arms the listeners.
        return START_STICKY
    }

    override fun onDestroy() {
        // Listeners are torn down before running is cleared and the persistent notice is
        // refreshed.
        disarm()
        running = false
        Notifier.refreshPersistent(this)
        super.onDestroy()
    }

    private fun arm() {
        // Calling disarm() first means a repeated onStartCommand never leaves duplicate
        // registrations behind.
        disarm()
        val st = Subs.state
        if (st.device.isNotEmpty()) {
            // Actions are added only for requested keys; e.g. a device set of battery_low and
            // screen_on yields just ACTION_BATTERY_CHANGED and ACTION_SCREEN_ON.
            val filter = IntentFilter().apply {
                if (st.device.any { it.startsWith("battery") })
                    addAction(Intent.ACTION_BATTERY_CHANGED)
                if ("charging_started" in st.device) addAction(Intent.ACTION_POWER_CONNECTED)
                if ("charging_stopped" in st.device) addAction(Intent.ACTION_POWER_DISCONNECTED)
                if ("screen_on" in st.device) addAction(Intent.ACTION_SCREEN_ON)
                if ("screen_off" in st.device) addAction(Intent.ACTION_SCREEN_OFF)
                if ("user_present" in st.device) addAction(Intent.ACTION_USER_PRESENT)
                if ("airplane_mode_changed" in st.device) {
                    @Suppress("DEPRECATION")
                    addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED)
                }
                if ("power_save_changed" in st.device) {
                    addAction(android.os.PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
                }
                if (st.device.any { it.startsWith("bluetooth") }) {
                    addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)
                    addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED)
                }
                if (st.device.any { it.startsWith("headset") }) addAction(Intent.ACTION_HEADSET_PLUG)
            }
            // When no key maps to an action, no receiver is registered and receiver stays null.
            if (filter.countActions() > 0) {
                val r = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        // The sticky headset state delivered on registering is no plug or unplug.
                        if (intent.action == Intent.ACTION_HEADSET_PLUG && isInitialStickyBroadcast) return
                        handle(context, intent)
                    }
                }
                registerReceiver(r, filter)
                receiver = r
            }
            // The network callback is registered only for connectivity, wifi or vpn keys, and it
            // follows the default network alone.
            if (st.device.any { it == "connectivity_changed" || it.startsWith("wifi") || it.startsWith("vpn") }) {
                val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                val cb = object : ConnectivityManager.NetworkCallback() {
                    override fun onCapabilitiesChanged(n: Network, caps: NetworkCapabilities) {
                        net(type(caps), caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                    }
                    override fun onLost(n: Network) = net("none", false)
                }
                // If registration throws, netCb stays null, so disarm() never tries to unregister
                // a callback that was never added.
                runCatching {
                    cm.registerDefaultNetworkCallback(cb)
                    netCb = cb
                }
            }
        }
        // The server poll depends only on st.server, not on whether any device keys are present.
        if (st.server) startPoll()
    }

    private fun disarm() {
        // Each unregister is wrapped in runCatching, so a stale or already removed registration
        // cannot abort the teardown.
        receiver?.let { runCatching { unregisterReceiver(it) } }
        receiver = null
        netCb?.let {
            runCatching {
                (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it)
            }
        }
        netCb = null
        poll?.cancel()
        poll = null
        // Clearing the baselines makes the first samples after re-arming act as new baselines, not
        // as changes.
        lastNet = null
        lastLevel = -1
    }

    private fun emit(
        kind: String,
        vararg f: Pair<String, String>
    ) {
        // Every event gets source "device", the given kind, its field pairs as a map and the
        // current wall-clock time in milliseconds.
        Rt.dispatch(
            TriggerEvent("device", kind, f.toMap(), System.currentTimeMillis())
        )
    }

    private fun handle(ctx: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BATTERY_CHANGED -> {
                // The raw level is scaled to a percentage, and the scale is clamped to at least 1
                // to avoid dividing by zero; e.g. level 37 of scale 50 gives 74. A missing level
                // gives a negative result, which keeps the baseline unset.
                val level = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1) * 100 /
                        (intent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 100)
                            .coerceAtLeast(1))
                val charging = intent.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0) != 0
                val prevL = lastLevel
                val prevC = lastCharging
                lastLevel = level
                lastCharging = charging
                // The first sample after arming only records the baseline.
                if (prevL < 0) return
                // battery_changed fires when either the percentage or the plugged state differs
                // from the previous sample.
                if (level != prevL || charging != prevC) {
                    emit(
                        "battery_changed",
                        Pair("level", level.toString()),
                        Pair("charging", charging.toString())
                    )
                }
                // Thresholds are checked only while unplugged; e.g. with thresholds 20 and 15, a
                // drop from 21 to 15 emits battery_low twice, once for each threshold.
                if (!charging) {
                    // Only *crossing* a configured threshold counts — merely still being
                    // below it after a discharge must not re-fire.
                    Subs.state.batteryThresholds.filter { prevL > it && level <= it }.forEach { t ->
                        emit(
                            "battery_low",
                            Pair("level", level.toString()),
                            Pair("threshold", t.toString()),
                            Pair("charging", "false")
                        )
                    }
                }
            }

            Intent.ACTION_POWER_CONNECTED -> emit("charging_started")
            Intent.ACTION_POWER_DISCONNECTED -> emit("charging_stopped")
            Intent.ACTION_SCREEN_ON -> emit("screen_on")
            Intent.ACTION_SCREEN_OFF -> emit("screen_off")
            Intent.ACTION_USER_PRESENT -> emit("user_present")
            android.os.PowerManager.ACTION_POWER_SAVE_MODE_CHANGED -> {
                // The power-save state is read from PowerManager when the broadcast arrives.
                val on = (ctx.getSystemService(POWER_SERVICE) as android.os.PowerManager).isPowerSaveMode
                emit("power_save_changed", Pair("state", on.toString()))
            }
            @Suppress("DEPRECATION")
            Intent.ACTION_AIRPLANE_MODE_CHANGED -> emit(
                "airplane_mode_changed",
                Pair("state", intent.getBooleanExtra("state", false).toString())
            )
            android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED,
            android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                // Reading the device name needs BLUETOOTH_CONNECT on API 31+; without it the
                // name is left empty.
                val dev: BluetoothDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                else
                    @Suppress("DEPRECATION") intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE)
                val canName = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                    ctx.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) ==
                    android.content.pm.PackageManager.PERMISSION_GRANTED
                // Any exception while reading the name also leaves it empty, and a missing device
                // gives an empty address.
                val name = if (canName) runCatching { dev?.name }.getOrNull() ?: "" else ""
                emit(
                    if (intent.action == android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)
                        "bluetooth_connected" else "bluetooth_disconnected",
                    Pair("name", name),
                    Pair("address", dev?.address ?: "")
                )
            }
            Intent.ACTION_HEADSET_PLUG -> emit(
                if (intent.getIntExtra("state", 0) == 1) "headset_plugged" else "headset_unplugged",
                Pair("name", intent.getStringExtra("name") ?: "")
            )
        }
    }

    /**
     * Turns a (type, vpn) sample into edge events; e.g. going from ("wifi", false) to ("cellular",
     * true) emits connectivity_changed with previous wifi, then wifi_disconnected, then
     * vpn_connected. onLost reports the type "none".
     */
    private fun net(type: String, vpn: Boolean) {
        val prev = lastNet
        val current = Pair(type, vpn)
        // Repeated capability callbacks with the same pair are ignored.
        if (prev == current) return
        lastNet = current
        if (prev == null) return // first sample establishes the baseline, not a change edge
        emit(
            "connectivity_changed",
            Pair("type", type),
            Pair("vpn", vpn.toString()),
            Pair("previous", prev.first)
        )
        if (type == "wifi" && prev.first != "wifi") emit("wifi_connected")
        if (type != "wifi" && prev.first == "wifi") emit("wifi_disconnected")
        if (vpn && !prev.second) emit("vpn_connected")
        if (!vpn && prev.second) emit("vpn_disconnected")
    }

    private fun startPoll() {
        // Any earlier poll job is cancelled so that only one loop runs.
        poll?.cancel()
        poll = Rt.scope.launch {
            // The first lambda is re-evaluated by the loop as its run condition, and the second
            // one passes each server event to FlowIngest before the engine.
            PollLoop(
                ApiEventClient,
                DbCursor,
                SystemClock,
                { !Rt.config.killSwitch && Subs.state.server },
                { FlowIngest.serverEvent(it); Rt.engine.dispatch(it) }
            ).loop()
            // Once loop() returns, sync is called only if server interest is gone or the kill
            // switch is on, so the service can stop when nothing else needs it.
            if (!Subs.state.server || Rt.config.killSwitch) sync(this@ListenerService)
        }
    }

    /**
     * Order matters: Wi-Fi wins over cellular, and a network with none of these three transports,
     * such as a VPN-only one, is reported as "other".
     */
    private fun type(c: NetworkCapabilities): String = when {
        c.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
        c.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
        c.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
        else -> "other"
    }

    companion object {
        /**
         * Written by the service's lifecycle methods and read by sync from any caller's thread.
         */
        @Volatile
        var running = false

        /** Start or stop the service to match the current rule set. */
        fun sync(c: Context) {
            // Refreshing first makes needsService reflect the current rules.
            Subs.refresh()
            val intent = Intent(c.applicationContext, ListenerService::class.java)
            // Starting a foreground service from the background can throw; the error is
            // recorded instead.
            try {
                if (Subs.needsService) {
                    ContextCompat.startForegroundService(c.applicationContext, intent)
                } else if (running) {
                    c.applicationContext.stopService(intent)
                }
            } catch (e: Exception) {
                // The failure is stored under "listener_error" in the key-value store, not thrown.
                Rt.db.kvPut(
                    "listener_error",
                    "Could not start the listener from the background: " +
                        "${e.javaClass.simpleName}. Open Keel Flow once."
                )
            }
        }
    }
}
