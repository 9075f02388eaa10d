/*
 * Sets up the runtime, flow ingest, notification channels and the scheduled tick once per process
 * start, in that order.
 */
package `fun`.harshit.keelflow

import android.app.Application
import `fun`.harshit.keelflow.runtime.Notifier
import `fun`.harshit.keelflow.runtime.Rt
import `fun`.harshit.keelflow.runtime.Scheduler
import `fun`.harshit.keelflow.sync.FlowIngest

class KeelFlowApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Rt.init(this)
        FlowIngest.init(this)
        Notifier.ensureChannels(this)
        Scheduler.scheduleTick(this)
    }
}
