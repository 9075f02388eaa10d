/*
 * Holds one Python program and the trigger that runs it, either a cron schedule or an event name,
 * and checks it with validate. toJson writes only the editable fields (name, source, schedule,
 * onEvent, enabled), so lastRunAt and lastStatus are dropped on a round trip. parseList reads a
 * JSON array, or an object holding one under "items", "triggers" or "programs", and builds
 * triggers from it.
 */
package `fun`.harshit.keelflow.engine

import java.util.regex.Pattern
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * A Python program and the condition to run it on. "schedule" is a cron expression; "onEvent"
 * names an event. Blank values are left out of the JSON form.
 */
data class PythonTrigger(
    val name: String,
    val source: String,
    val schedule: String = "",
    val onEvent: String = "",
    val enabled: Boolean = false,
    val lastRunAt: Long = 0L,
    val lastStatus: String = "",
) {
    /**
     * For example, name "backup" gives "python.backup".
     */
    val triggerName: String get() = "python.$name"

    fun toJson(): JsonObject = buildJsonObject {
        put("name", name)
        put("source", source)
        // Blank schedule and onEvent are left out, and parseList reads missing keys back as ""
        // through s.
        if (schedule.isNotBlank()) put("schedule", schedule)
        if (onEvent.isNotBlank()) put("onEvent", onEvent)
        put("enabled", enabled)
    }

    /** Returns a problem message or null when the trigger is usable. */
    fun validate(): String? {
        // NAME allows 2 to 41 characters: one leading lowercase letter, then 1 to 40 of lowercase,
        // digit or underscore, so "a" alone fails.
        if (!NAME.matcher(name).matches()) return "Name: lowercase letters, digits, underscore (2-41 chars)"
        if (source.isBlank()) return "Source is empty"
        if (source.length > MAX_SOURCE) return "Source is larger than 64 KB"
        // The checks run in this order, so only the first failing rule's message is returned.
        if (schedule.isBlank() && onEvent.isBlank()) return "Pick a schedule (cron) or an event to run on"
        // Any non-null result from Schedules.validate is treated as a bad cron.
        if (schedule.isNotBlank() && Schedules.validate(Schedule.Cron(schedule)) != null) {
            return "Schedule must be a 5 field cron expression"
        }
        return null
    }

    companion object {
        const val MAX_SOURCE = 64 * 1024
        private val NAME = Pattern.compile("[a-z][a-z0-9_]{1,40}")

        /**
         * Gives "" when the key is missing, is not a primitive, or holds JSON null.
         */
        private fun s(o: JsonObject, k: String): String = (o[k] as? JsonPrimitive)?.contentOrNull ?: ""

        fun parseList(text: String): List<PythonTrigger> {
            // Malformed text gives a null root and so an empty list, not an exception.
            val root = runCatching { Json.parseToJsonElement(text) }.getOrNull()
            val arr = when (root) {
                is JsonArray -> root
                is JsonObject -> (root["items"] ?: root["triggers"] ?: root["programs"]) as? JsonArray
                else -> null
            } ?: return emptyList()
            // Drops entries that are not objects or have no name; validate is not called here.
            return arr.mapNotNull { el ->
                val o = el as? JsonObject ?: return@mapNotNull null
                val name = s(o, "name")
                if (name.isEmpty()) return@mapNotNull null
                // enabled defaults to false, and lastRunAt falls back to the "lastRun" key, then
                // to 0.
                PythonTrigger(
                    name = name,
                    source = s(o, "source"),
                    schedule = s(o, "schedule"),
                    onEvent = s(o, "onEvent"),
                    enabled = (o["enabled"] as? JsonPrimitive)?.booleanOrNull ?: false,
                    lastRunAt = ((o["lastRunAt"] ?: o["lastRun"]) as? JsonPrimitive)?.longOrNull ?: 0L,
                    lastStatus = s(o, "lastStatus"),
                )
            }
        }
    }
}
