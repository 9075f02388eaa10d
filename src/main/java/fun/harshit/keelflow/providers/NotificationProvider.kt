/*
 * Reacts to posted notifications and can post new ones from flows. describe declares one trigger,
 * filterable by app package, and one post action. invoke dispatches on the action name: post first
 * checks Notifier.canPost, then hands a trimmed title and text to Rt.notifier. Any other name gets
 * an unknown-action result.
 */
package `fun`.harshit.keelflow.providers

import android.app.Application
import `fun`.harshit.keelflow.engine.ActionResult
import `fun`.harshit.keelflow.engine.FieldType
import `fun`.harshit.keelflow.engine.FlowProvider
import `fun`.harshit.keelflow.engine.ProviderDescription
import `fun`.harshit.keelflow.engine.Sensitivity
import `fun`.harshit.keelflow.runtime.Notifier
import `fun`.harshit.keelflow.runtime.Rt

// Notifications: react to posted notifications and post new ones.
class NotificationProvider(private val app: Application) : FlowProvider {
    override val id = "notification"

    /**
     * An empty package parameter on the trigger means any app. The post action needs the
     * notifications capability, and only title is required.
     */
    override fun describe() = ProviderDescription(
        id = id,
        label = "Notifications",
        triggers = listOf(
            trig("posted", "Notification received",
                description = "Needs Notification access (special access). Only notifications of the packages you list are read; ongoing ones are ignored.",
                params = listOf(f("package", "App package", FieldType.PACKAGE, hint = "empty = any app")),
                fields = listOf(f("package"), f("app"), f("title"), f("text"), f("category")),
                false,
            ),
        ),
        actions = listOf(
            act("post", "Post a notification", "Shows a notification from Keel Flow", Sensitivity.NORMAL,
                fields = listOf(f("title", required = true), f("text")),
                requires = listOf("notifications")),
        ),
    )

    override suspend fun invoke(action: String, args: Map<String, String>): ActionResult = when (action) {
        "post" -> {
            // The check runs on every call, so if notifications are disallowed after a flow is set
            // up, later runs report it instead of posting.
            if (!Notifier.canPost(app)) fail("Notifications are not allowed for Keel Flow")
            else {
                // Missing args become empty strings, and the text is cut to 1000 characters. A
                // 150-character title posts only its first 120, and each call takes a fresh id
                // from Notifier.Ids.next.
                Rt.notifier.post(
                    Notifier.Ids.next(), Notifier.CH_ACTION, args["title"].orEmpty().take(120), args["text"].orEmpty().take(1000),
                )
                ok("Posted")
            }
        }
        else -> fail("Unknown action $action")
    }
}
