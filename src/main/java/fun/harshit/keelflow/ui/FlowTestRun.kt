/*
 * Suspends while the shared engine test-runs the flow on the event, then stores the returned
 * RunRecord in result. If testRun throws, result keeps its old value.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.RunRecord
import `fun`.harshit.keelflow.engine.TriggerEvent
import `fun`.harshit.keelflow.runtime.Rt

internal suspend fun runFlowTest(flow: Flow, event: TriggerEvent, result: MutableState<RunRecord?>) {
    result.value = Rt.engine.testRun(flow, event)
}
