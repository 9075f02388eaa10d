package `fun`.harshit.keelflow.providers

import android.app.Application
import android.net.Uri
import android.os.Bundle
import `fun`.harshit.keelflow.engine.DescribeParser
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.FlowProvider
import `fun`.harshit.keelflow.engine.ProviderRegistry
import `fun`.harshit.keelflow.runtime.Rt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

// The packages we know can speak the protocol. The registry learns nothing from this list except
// where to look — every capability comes from the app itself at runtime.
val KNOWN_PACKAGES = listOf(
    "fun.example.keelmail",
    "fun.example.keelbrowser",
    "fun.example.keelvpn",
    "fun.example.studylauncher",
    "fun.example.leetcodecompanion",
    "fun.example.studymedia",
    "fun.example.studybooks",
    "fun.example.studynews",
    "fun.example.studymarkets",
    "fun.example.keelgym",
    "fun.example.keeldeck",
    "fun.example.keelkeyboard",
)

class LiveRegistry(private val app: Application) : ProviderRegistry {
    @Volatile private var loaded = false
    @Volatile var externals: List<ExternalProvider> = emptyList()
        private set

    val builtins: List<FlowProvider> by lazy {
        listOf(
            TimeProvider, DeviceProvider(app), NotificationProvider(app),
            CalendarProvider(app), AppProvider(app), HttpProvider, BrowserProvider,
            FlowControlProvider, ServerProvider, ExternalTriggerProvider, LocationProvider,
        )
    }

    /** Built-in ids — authoritative over externals, since describes are untrusted. */
    val builtinIds: Set<String> by lazy { builtins.map { it.id }.toSet() }

    @Synchronized
    private fun ensureLoaded() {
        if (loaded) return
        // The list is built under the lock and marked loaded once it is in place, so a second
        // first caller waits for it and a failed load is tried again; only refreshExternals
        // replaces the list after that.
        // Rebuild external providers from last-seen descriptions stored in the db.
        // Descriptions we can't parse are dropped.
        externals = KNOWN_PACKAGES.mapNotNull { pkg ->
            val json = Rt.db.kvGet("ext.$pkg") ?: return@mapNotNull null
            // Stored describes are parsed again on every start, so one that no longer parses is
            // dropped, not kept from a past run.
            DescribeParser.parse(json, pkg).description?.let { ExternalProvider(app, pkg, it) }
        }.filter { ExternalProvider.installed(app, it.pkg) } // uninstalled since last run → gone
        loaded = true
    }

    override fun all(): List<FlowProvider> { ensureLoaded(); return builtins + externals }
    // Built-ins are searched first, so an external provider that claims a built-in id can never
    // shadow it.
    override fun provider(id: String): FlowProvider? { ensureLoaded(); return builtins.firstOrNull { it.id == id } ?: externals.firstOrNull { it.id == id } }

    /** Query every known app's describe, parse, replace live providers. */
    fun refreshExternals(): List<ExternalStatus> {
        val statuses = mutableListOf<ExternalStatus>()
        val found = mutableListOf<ExternalProvider>()
        for (pkg in KNOWN_PACKAGES) {
            val authority = "$pkg.flow"
            val installed = ExternalProvider.installed(app, pkg)
            // resolveContentProvider is the synchronous "does that app speak the protocol"
            // question: null if not installed, missing, or simply not (yet) our version.
            val speaks = installed && runCatching {
                app.packageManager.resolveContentProvider(authority, 0) != null
            }.getOrDefault(false)
            // speaks is already false when the package is missing, so this check must come first
            // to report NOT_INSTALLED and not NO_FLOW_PROVIDER.
            if (!installed) { statuses += ExternalStatus(pkg, ExternalState.NOT_INSTALLED, "", 0, emptyList()); continue }
            if (!speaks) {
                // Installed fine — it just doesn't publish a flow provider. This is not a failure.
                statuses += ExternalStatus(pkg, ExternalState.NO_FLOW_PROVIDER, "Installed, but this version publishes no flow provider yet", 0, emptyList())
                continue
            }
            val res = runCatching {
                app.contentResolver.call(Uri.parse("content://$authority"), "describe", null, null)
            }
            val json = res.getOrNull()?.getString("json")
            // A null here means either the call threw or it answered without a "json" string; only
            // the first leaves an exception, so the second reads "No answer".
            if (json == null) {
                val e = res.exceptionOrNull()
                val reason = when (e) {
                    is SecurityException -> "Permission denied (signature permission SUITE_TOOLS)"
                    null -> "No answer"
                    else -> e.message ?: "No answer"
                }
                statuses += ExternalStatus(pkg, if (e is SecurityException) ExternalState.PERMISSION else ExternalState.ERROR, reason, 0, emptyList()); continue
            }
            val parsed = DescribeParser.parse(json, pkg)
            val desc = parsed.description
            if (desc == null) {
                statuses += ExternalStatus(pkg, ExternalState.ERROR, "Unreadable describe: ${parsed.warnings.joinToString()}", 0, parsed.warnings); continue
            }
            // Only a describe that parsed is stored, so a failing refresh leaves the last good one
            // for ensureLoaded to use on the next start.
            Rt.db.kvPut("ext.$pkg", json)
            found += ExternalProvider(app, pkg, desc)
            statuses += ExternalStatus(pkg, ExternalState.READY, desc.label, desc.version, parsed.warnings)
        }
        // The live list is replaced whole, so a package that failed this round drops out until a
        // later refresh succeeds. Marking loaded under the load's lock stops an ensureLoaded, running
        // or later, from overwriting the fresh list with the stored one.
        synchronized(this) {
            externals = found
            loaded = true
        }
        return statuses
    }

    /**
     * Desired-state reconciliation against every loaded external provider: subscribe what
     * the enabled flows need, unsubscribe what they don't. A failing target app is
     * swallowed per call.
     */
    fun syncSubscriptions(flows: List<Flow>) {
        ensureLoaded()
        for (provider in externals) {
            val uri = Uri.parse("content://${provider.pkg}.flow")
            // Triggers are keyed by name, so when two enabled flows use the same trigger, the
            // params of the later one win.
            val wanted = flows.filter { it.enabled }.flatMap { it.triggers }
                .filter { it.provider == provider.id }.associateBy { it.name }
            // If the query fails, current is empty: nothing is unsubscribed and every wanted
            // trigger is subscribed again.
            val current = runCatching {
                val r = app.contentResolver.call(uri, "subscriptions", null, null)
                val json = r?.getString("json").orEmpty()
                ((Json.parseToJsonElement(json) as? JsonObject)?.get("subscriptions") as? JsonArray)
                    ?.mapNotNull { ((it as? JsonObject)?.get("trigger") as? JsonPrimitive)?.content }
            }.getOrNull().orEmpty()

            for (stale in current - wanted.keys) {
                runCatching { app.contentResolver.call(uri, "unsubscribe", stale, null) }
            }
            for ((trigger, t) in wanted) {
                // Integer-looking values travel as JSON numbers, the rest as strings.
                val params = Bundle().apply {
                    putString("action", ACTION_PREFIX + provider.pkg)
                    putString("params", buildJsonObject {
                        // "150" is sent as the number 150, while "1.5" and "" stay strings because
                        // toIntOrNull gives null for them.
                        for ((k, v) in t.params) put(k, v.toIntOrNull()?.let { JsonPrimitive(it) } ?: JsonPrimitive(v))
                    }.toString())
                }
                runCatching { app.contentResolver.call(uri, "subscribe", trigger, params) }
            }
        }
    }

    companion object {
        const val ACTION_PREFIX = "fun.harshit.keelflow.action.EVENT."
    }
}
