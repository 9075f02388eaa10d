/*
 * Builds a fixed catalogue of eight starter flows. Each Preset pairs its display texts with a
 * builder. Builders assemble triggers and steps through createActionStep, then wrap them with base
 * into a disabled dry-run Flow. Steps pass data through template strings: a step's result name
 * publishes output read later as {{name.field}}, while {{event.field}} reads the firing trigger's
 * data. No flow exists until a build lambda runs, and each run creates new ids and timestamps.
 */
package `fun`.harshit.keelflow.ui

import `fun`.harshit.keelflow.engine.ActionStep
import `fun`.harshit.keelflow.engine.Condition
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.Op
import `fun`.harshit.keelflow.engine.RunMode
import `fun`.harshit.keelflow.engine.Schedule
import `fun`.harshit.keelflow.engine.Step
import `fun`.harshit.keelflow.engine.Trigger

/**
 * Provider id shared by both mail steps and the follow-up trigger, so one edit here moves all
 * three uses together.
 */
private const val MAIL = "example.dev.keelmail"

/**
 * Each build is a lambda, so calling it twice gives two separate Flow objects rather than one
 * shared instance.
 */
val PRESETS: List<Preset> = listOf(
    Preset(
        "Mail me a weekly summary",
        "Mondays 08:00: today's calendar agenda mailed to you. Set your address in the variable 'me'.",
        "Keel Mail, Calendar permission",
        { buildWeeklySummaryFlow() }
    ),
    Preset(
        "Low battery warning",
        "When battery drops below 15% and you are not charging, post a notification.",
        "Nothing extra",
        { buildBatteryFlow() }
    ),
    Preset(
        "Car Bluetooth opens Maps",
        "When a Bluetooth device named like 'Car' connects, open Maps.",
        "Nearby devices permission",
        { buildCarFlow() }
    ),
    Preset(
        "Follow up if no reply in 3 days",
        "Keel Mail tells Flow a sent mail got no answer; Flow sends a short follow-up (asks you first).",
        "Keel Mail",
        { buildFollowUpFlow() }
    ),
    Preset(
        "Banking link: Keel Browser and VPN",
        "When a banking link is opened, start Keel VPN and open it in Keel Browser. Needs the Browser and VPN providers, which are not published yet.",
        "Keel Browser + Keel VPN providers (future)",
        { buildBankLinkFlow() }
    ),
    Preset(
        "Morning routine",
        "Weekdays 07:30: set volume and read the agenda aloud.",
        "Calendar permission",
        { buildMorningFlow() }
    ),
    Preset(
        "Server alert to notification",
        "Any server trigger you pick (price, cricket score, gym, VPN, system health...) becomes a notification.",
        "Server events (pick the trigger in the editor)",
        { buildServerAlertFlow() }
    ),
    Preset(
        "Fire from a link or the launcher",
        "An external trigger with a secret token; the launcher or a shortcut can fire it.",
        "Nothing extra",
        { buildExternalFireFlow() }
    )
)

/**
 * Every step gets a new id and an empty label. If args repeat a key, the later pair wins. result
 * names the output that later steps read, e.g. "ag" is read as {{ag.summary}}, and an empty result
 * names none.
 */
private fun createActionStep(provider: String, action: String, args: Array<Pair<String, String>>, result: String = ""): ActionStep {
    return ActionStep(newId(), "", null, provider, action, mapOf(*args), result)
}

private fun buildWeeklySummaryFlow(): Flow {
    // The day set holds the single value 1, paired with 08:00; the blurb calls this Monday, and
    // day numbering is up to Schedule.
    val firstWeeklyAt = Schedule.Weekly(setOf(1), "08:00")
    // The agenda step must stay ahead of the mail step, because the mail body reads {{ag.summary}}
    // from the agenda's result.
    val stepArr = arrayOf(
        createActionStep("calendar", "agenda_today", arrayOf(), "ag"),
        createActionStep(MAIL, "send_template", arrayOf("to" to "{{me}}", "subject" to "Week ahead {{now.date}}", "body" to "Today: {{ag.summary}}"), "")
    )
    // The address 'me' starts as a placeholder that the mail step reads as {{me}}, and the blurb
    // asks the user to replace it.
    val weeklyVars = mapOf(
        "me" to "you@example.com"
    )

    // Only this preset passes vars; every other builder falls back to base's empty map.
    return base(
        "Weekly summary",
        listOf(
            Trigger("time", "schedule", schedule = firstWeeklyAt)
        ),
        listOf(*stepArr),
        weeklyVars
    )
}

private fun buildBatteryFlow(): Flow {
    // If the event carries level 12, the title renders as Battery 12%.
    val notifStep = createActionStep(
        "notification", "post",
        arrayOf("title" to "Battery {{event.level}}%", "text" to "Plug in soon.")
    )

    // The value 15 appears in the flow name, the trigger's below argument and the filter's
    // literal; change all three together when moving the threshold.
    return base(
        "Battery below 15%",
        listOf(
            Trigger(
                "device",
                "battery_low",
                mapOf(
                    "below" to "15"
                ),
                Condition.Cmp("{{event.threshold}}", Op.EQ, "15")
            )
        ),
        listOf(notifStep)
    )
}

private fun buildCarFlow(): Flow {
    val openMapsStep = createActionStep(
        "app", "open_app",
        arrayOf("package" to "com.google.android.apps.maps")
    )

    // Both the trigger argument and the CONTAINS filter use Car, so a device named My Car also
    // passes the filter.
    return base(
        "Car connected",
        listOf(
            Trigger(
                "device",
                "bluetooth_connected",
                mapOf(
                    "name" to "Car"
                ),
                Condition.Cmp("{{event.name}}", Op.CONTAINS, "Car")
            )
        ),
        listOf(openMapsStep)
    )
}

private fun buildFollowUpFlow(): Flow {
    // No result name is given, so this step publishes no output; the address, message id and
    // subject all come from the no-reply event.
    val sendFollowUpStep = createActionStep(
        MAIL, "send_template",
        arrayOf(
            "to" to "{{event.to}}",
            "reply_to_message" to "{{event.messageId}}",
            "subject" to "Re: {{event.subject}}",
            "body" to "Hi, just checking if you had a chance to look at this."
        )
    )
    // The trigger belongs to the mail provider itself, with days set to 3 to match the flow name.
    val followUpTemplate = base(
        "Follow-up after 3 days",
        listOf(
            Trigger(
                MAIL,
                "no_reply_after",
                mapOf(
                    "days" to "3"
                )
            )
        ),
        listOf(sendFollowUpStep)
    )
    // Per-run approval is set through copy because base takes no such parameter. This is the
    // confirmation the blurb promises.
    return followUpTemplate.copy(approvePerRun = true)
}

private fun buildBankLinkFlow(): Flow {
    // Both provider ids here are ones the blurb marks as not yet published.
    val startVpnStep = createActionStep("example.dev.keelvpn", "connect", arrayOf())
    val openUrlStep = createActionStep(
        "example.dev.keelbrowser", "open_url",
        arrayOf("url" to "{{event.url}}")
    )

    // The filter is passed by name because the params argument is skipped; only URLs containing
    // bank pass, and the VPN step runs before the URL opens.
    return base(
        "Bank link protection",
        listOf(
            Trigger(
                "example.dev.keelbrowser",
                "link_opened",
                filter = Condition.Cmp("{{event.url}}", Op.CONTAINS, "bank")
            )
        ),
        listOf(startVpnStep, openUrlStep)
    )
}

private fun buildMorningFlow(): Flow {
    // Days 1 to 5 at 07:30, which the blurb calls weekdays.
    val firstWeekdaysAt = Schedule.Weekly(setOf(1, 2, 3, 4, 5), "07:30")
    // The volume is set first; the agenda step then publishes ag, which the speak step reads for
    // ag.count and ag.summary, so the agenda step must stay ahead of speak.
    val stepArr = arrayOf(
        createActionStep(
            "device", "set_volume",
            arrayOf("stream" to "music", "percent" to "40")
        ),
        createActionStep("calendar", "agenda_today", arrayOf(), "ag"),
        createActionStep(
            "device", "speak",
            arrayOf("text" to "Good morning. {{ag.count}} events today. {{ag.summary}}")
        )
    )

    return base(
        "Morning routine",
        listOf(
            Trigger("time", "schedule", schedule = firstWeekdaysAt)
        ),
        listOf(*stepArr)
    )
}

private fun buildServerAlertFlow(): Flow {
    // The title and text read name, symbol and price from the event, fitting the default
    // price-cross trigger; check these fields when picking another server trigger in the editor.
    val postNotifStep = createActionStep(
        "notification", "post",
        arrayOf("title" to "{{event.name}}", "text" to "{{event.symbol}} {{event.price}}")
    )

    return base(
        "Server alert",
        listOf(
            Trigger(
                "server",
                "markets.price_cross"
            )
        ),
        listOf(postNotifStep)
    )
}

private fun buildExternalFireFlow(): Flow {
    // The default form in the text gives fallback words, so a fire without msg still shows a
    // message.
    val postFiredStep = createActionStep(
        "notification", "post",
        arrayOf("title" to "Fired", "text" to "{{event.msg|default:no message}}")
    )

    return base(
        "External fire",
        listOf(
            Trigger("external", "fire")
        ),
        listOf(postFiredStep)
    )
}

/** Builds a new, disabled flow in dry-run mode. */
private fun base(name: String, triggers: List<Trigger>, steps: List<Step>, vars: Map<String, String> = emptyMap()): Flow {
    // createdAt and updatedAt read the clock separately, so updatedAt can land a millisecond after
    // createdAt.
    return Flow(
        newId(),
        name,
        false,
        RunMode.DRY,
        triggers,
        steps = steps,
        vars = vars,
        createdAt = System.currentTimeMillis(),
        updatedAt = System.currentTimeMillis()
    )
}
