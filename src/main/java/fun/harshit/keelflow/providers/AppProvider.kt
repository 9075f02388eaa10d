/*
 * Exposes three actions to the flow engine: opening an installed app by package, opening a link
 * whose scheme is on an allow-list, and sending an explicit intent. invoke runs each one on the
 * main thread and builds an Intent for the chosen action. Activity starts go through launch, which
 * always adds FLAG_ACTIVITY_NEW_TASK. When the app is not in the foreground and notifications can
 * be posted, launch also posts a tap-to-open notification. Any exception becomes a failed
 * ActionResult instead of propagating.
 */
package `fun`.harshit.keelflow.providers

import app.sync.AppCatalog
import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import `fun`.harshit.keelflow.engine.ActionResult
import `fun`.harshit.keelflow.engine.FieldType
import `fun`.harshit.keelflow.engine.FlowProvider
import `fun`.harshit.keelflow.engine.ProviderDescription
import `fun`.harshit.keelflow.engine.Sensitivity
import `fun`.harshit.keelflow.runtime.Notifier
import `fun`.harshit.keelflow.runtime.Rt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppProvider(private val app: Application) : FlowProvider {
    override val id = "app"

    /** Link schemes that open_link accepts: web and standard schemes, the catalogue's schemes and
     * Keel's own apps. */
    private val schemes = setOf("http", "https", "mailto", "geo", "tel") +
        AppCatalog.apps.keys + setOf("keelmail", "keelbrowser", "keelvpn", "keelflow")

    override fun describe() = ProviderDescription(
        id = id,
        label = "Apps and links",
        actions = listOf(
            act(
                "open_app", "Open an app",
                "Android 12+ may block opening apps from the background; then a tap-to-open notification is posted instead",
                Sensitivity.NORMAL,
                fields = listOf(f("package", "Package", FieldType.PACKAGE, required = true, kind = "package")),
            ),
            act(
                "open_link", "Open a link",
                "http(s), mailto, geo, tel and Keel app links; opens in the app that owns it",
                Sensitivity.NORMAL,
                fields = listOf(f("url", "Link", FieldType.URL, required = true)),
            ),
            act(
                "send_intent", "Send an intent", "Explicit package only. For power users",
                Sensitivity.SENSITIVE,
                fields = listOf(
                    f("action", required = true),
                    f("package", type = FieldType.PACKAGE, required = true, kind = "package"),
                    f("uri"),
                    f("kind", type = FieldType.ENUM, required = true, enums = listOf("activity", "broadcast")),
                ),
            ),
        ),
    )

    /**
     * The whole call switches to Dispatchers.Main. Any exception thrown inside the when becomes a
     * fail with its message, or with the exception's simple class name when there is no message,
     * cut to 160 characters.
     */
    override suspend fun invoke(action: String, args: Map<String, String>): ActionResult =
        withContext(Dispatchers.Main) {
            try {
                when (action) {
                    "open_app" -> {
                        // A missing or empty package gives a null launch intent here, so the
                        // action fails with the not-installed message instead of trying to start
                        // anything.
                        val launchIntent = app.packageManager.getLaunchIntentForPackage(args["package"].orEmpty())
                            ?: return@withContext fail("App not installed or not launchable")
                        launch(launchIntent, "Open ${args["package"]}")
                    }
                    "open_link" -> {
                        // The link is trimmed and its scheme lowercased, so a value like "
                        // HTTPS:…" with leading spaces is accepted as https. A string with no
                        // scheme gives null and is rejected below.
                        val uri = Uri.parse(args["url"].orEmpty().trim())
                        val scheme = uri.scheme?.lowercase()
                        if (scheme == null || scheme !in schemes) {
                            return@withContext fail("Link scheme '${uri.scheme}' is not allowed")
                        }
                        // When the catalogue maps the scheme to a package, the intent is pinned to
                        // that package. For any other scheme, Android picks the handler.
                        val owner = AppCatalog.apps[scheme]
                        // tel links use ACTION_DIAL, which opens the dialer with the number filled
                        // in rather than placing a call; every other allowed scheme uses
                        // ACTION_VIEW.
                        val action = if (scheme == "tel") Intent.ACTION_DIAL else Intent.ACTION_VIEW
                        val intent = Intent(action, uri).apply { owner?.let { setPackage(it) } }
                        launch(intent, "Open link")
                    }
                    "send_intent" -> {
                        // The package argument is always set on the intent. A missing or blank uri
                        // leaves the intent's data unset.
                        val intent = Intent(args["action"]).apply {
                            setPackage(args["package"])
                            args["uri"]?.takeIf { it.isNotBlank() }?.let { data = Uri.parse(it) }
                        }
                        // Any kind other than "broadcast", including a missing kind, is started as
                        // an activity through launch.
                        if (args["kind"] == "broadcast") {
                            app.sendBroadcast(intent)
                            ok("Broadcast sent")
                        } else launch(intent, "Intent")
                    }
                    else -> fail("Unknown action $action")
                }
            } catch (e: Exception) {
                fail((e.message ?: e::class.java.simpleName).take(160))
            }
        }

    // Starts the activity; when the app is in the background and notifications are allowed, a
    // tap-to-open notification is posted as well, since Android may block background starts.
    private fun launch(base: Intent, label: String): ActionResult {
        // addFlags changes base and returns it. The flag is needed because startActivity is called
        // on the Application context rather than an Activity, and the same flagged intent is
        // reused for the PendingIntent.
        val intent = base.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Any Throwable from startActivity is treated as a blocked start instead of escaping.
        val blocked = try {
            app.startActivity(intent)
            false
        } catch (_: Throwable) {
            true
        }
        // No notification is posted when Rt.foreground is true or posting is not possible. The
        // result then reports only whether startActivity threw.
        if (Rt.foreground || !Notifier.canPost(app)) {
            return if (blocked) fail("Android blocked the launch") else ok("Started")
        }
        // FLAG_IMMUTABLE keeps the wrapped intent fixed. FLAG_UPDATE_CURRENT reuses a matching
        // existing PendingIntent with this request code and updates it.
        val pending = PendingIntent.getActivity(
            app, intent.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        Rt.notifier.post(
            Notifier.Ids.next(), Notifier.CH_ACTION,
            "$label (tap to open)",
            "Android may block apps from opening other apps in the background.",
            pending,
        )
        // Once the notification is posted, the action counts as a success even if the direct start
        // was blocked, because the user can still open the app by tapping it.
        return ok(if (blocked) "Blocked by Android; tap-to-open notification posted" else "Started, and a tap-to-open notification was posted")
    }
}
