package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.RunRecord
import `fun`.harshit.keelflow.engine.TriggerEvent
import `fun`.harshit.keelflow.runtime.Rt

// runFlowSimulation test-runs the flow against a synthetic trigger
// event built from its first trigger and sample fields, and stores the RunRecord.
suspend fun runFlowSimulation(
    flow: Flow,
    result: MutableState<RunRecord?>,
) {
    val engine = Rt.engine
    // Only the first trigger is used; with no triggers the event falls back to provider "flow" and
    // name "manual".
    val event = TriggerEvent(
        provider = flow.triggers.firstOrNull()?.provider ?: "flow",
        name = flow.triggers.firstOrNull()?.name ?: "manual",
        fields = sampleFields(flow),
    )
    // Replaces any earlier result with this run's record.
    result.value = engine.testRun(flow, event)
}
