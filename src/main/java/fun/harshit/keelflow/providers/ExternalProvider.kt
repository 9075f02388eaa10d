package `fun`.harshit.keelflow.providers

import android.app.Application
import android.net.Uri
import android.os.Bundle
import `fun`.harshit.keelflow.engine.ActionResult
import `fun`.harshit.keelflow.engine.ExternalResult
import `fun`.harshit.keelflow.engine.FlowProvider
import `fun`.harshit.keelflow.engine.ProviderDescription
import `fun`.harshit.keelflow.engine.Sensitivity
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/** An external suite app, reached over its content://<pkg>.flow provider. */
class ExternalProvider(private val app: Application, val pkg: String, private val desc: ProviderDescription) : FlowProvider {

    override val id: String get() = desc.id

    // Keelmail's listed actions are clamped to NORMAL sensitivity in what the host sees.
    private val shaped: ProviderDescription = run {
        // Only this one provider id is reshaped; every other description is returned exactly as
        // given.
        if (desc.id != "com.example.keelmail") return@run desc
        val untrusted = listOf("archive", "mark_read", "star", "snooze", "notify")
        val clamped = desc.actions.map { if (it.name in untrusted) it.copy(sensitivity = Sensitivity.NORMAL) else it }
        desc.copy(actions = clamped)
    }

    override fun describe(): ProviderDescription = shaped

    override suspend fun invoke(action: String, args: Map<String, String>): ActionResult {
        val payload = Bundle().apply {
            putString(
                "args",
                buildJsonObject { args.forEach { (k, v) -> put(k, JsonPrimitive(v)) } }.toString(),
            )
        }
        return try {
            val out = app.contentResolver.call(Uri.parse("content://$pkg.flow"), "invoke", action, payload)
            // A null reply Bundle passes null on to ExternalResult.parse instead of failing here.
            ExternalResult.parse(out?.getString("json"))
        } catch (e: SecurityException) {
            ActionResult(false, message = "Permission denied by $pkg")
        } catch (e: Exception) {
            // Any other exception becomes a retryable failure, its message cut to 160 characters,
            // or "provider error" when it has none.
            ActionResult(false, message = (e.message ?: "provider error").take(160), retryable = true)
        }
    }

    override fun unavailableReason(): String? = if (installed(app, pkg)) null else "$pkg is not installed"

    companion object {
        /**
         * getPackageInfo throws for a package that is not installed, and runCatching turns that
         * into false.
         */
        fun installed(app: Application, pkg: String): Boolean =
            runCatching { app.packageManager.getPackageInfo(pkg, 0) }.isSuccess
    }
}
