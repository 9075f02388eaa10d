package `fun`.harshit.keelflow.providers

import `fun`.harshit.keelflow.engine.FieldType
import `fun`.harshit.keelflow.engine.FlowProvider
import `fun`.harshit.keelflow.engine.ProviderDescription

/** Time triggers. Scheduled firing is handled by the runtime's Scheduler and AlarmReceiver;
 *  this provider only describes the trigger and has no actions. */
object TimeProvider : FlowProvider {
    override val id = "time"
    override fun describe() = ProviderDescription(id, "Time", triggers = listOf(trig(
        "schedule", "On a schedule",
        "Once, daily, weekly, monthly, every N minutes/hours, or a cron expression. Missed runs are caught up for 2 hours.",
        params = listOf(f("catchUpMin", "Catch-up window (minutes)", FieldType.NUMBER, sample = "120")),
        fields = listOf(f("scheduled"), f("scheduled_epoch"), f("catch_up")),
    )))
    /**
     * Every action name fails, so a flow can never use this provider as a step.
     */
    override suspend fun invoke(action: String, args: Map<String, String>) =
        fail("The time provider has no actions; use a Wait step")
}
