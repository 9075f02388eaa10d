/*
 * FlowIngest connects storage to SyncEngine. Each hook wraps its record-building in a lambda and
 * passes it to emit, which forwards it only after init has run and while sync is enabled, so
 * nothing is built when sync is off. init must set SyncEngine's preferences before anything reads
 * them. backfill rebuilds records for everything stored, and SyncEngine calls it on its own
 * thread.
 */
package `fun`.harshit.keelflow.sync

import android.app.Application
import android.content.Context
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.FlowJson
import `fun`.harshit.keelflow.engine.RunRecord
import `fun`.harshit.keelflow.engine.TriggerEvent
import `fun`.harshit.keelflow.runtime.Rt

/** Turns what the app stores and receives into sync records for [SyncEngine] while sync is on. */
object FlowIngest {
    /**
     * Volatile, because hooks can be called from whatever thread does the storage write.
     */
    @Volatile private var started = false

    fun init(app: Application) {
        // This must happen before started becomes true, since emit reads SyncEngine.enabled from
        // these preferences.
        SyncEngine.prefs = app.getSharedPreferences("sync", Context.MODE_PRIVATE)
        started = true
        // Restarts a backfill that an earlier process left unfinished.
        SyncEngine.resume()
    }

    /** Server (watch) events are recorded as received; other events are not synced. */
    fun serverEvent(ev: TriggerEvent) {
        if (ev.provider == "server") emit { listOf(FlowRecs.watchEvent(ev.name, ev.fields, ev.atMs)) }
    }

    fun flowSaved(old: Flow?, new: Flow) = emit {
        val definition = FlowJson.flow(new)
        // Two records per save: the flow itself and a lifecycle record built from the old and new
        // versions.
        listOf(FlowRecs.flowSaved(new, definition), FlowRecs.lifecycle(old, new, definition))
    }

    fun flowDeleted(id: String) = emit { listOf(FlowRecs.flowDeleted(id, System.currentTimeMillis())) }

    /**
     * FlowRecs.run already returns a list, so it is passed on unwrapped.
     */
    fun runRecorded(rec: RunRecord) = emit { FlowRecs.run(rec) }

    fun variable(name: String, value: String) = emit { listOf(FlowRecs.variable(name, value, System.currentTimeMillis())) }

    /** Everything stored: flows, runs oldest first, and remembered variables. */
    internal fun backfill(): List<SyncRec> {
        val now = System.currentTimeMillis()
        // Limit Int.MAX_VALUE reads every run. The sort is stable, so after sorting oldest first,
        // distinctBy keeps the first record seen for each id.
        return Rt.db.flows().map { FlowRecs.flowSaved(it, FlowJson.flow(it)) } +
            Rt.db.runs(limit = Int.MAX_VALUE).sortedBy { it.startedAt }.distinctBy { it.id }.flatMap { FlowRecs.run(it) } +
            Rt.db.memory().map { (name, value) -> FlowRecs.variable(name, value, now) }
    }

    /** Until [init] has run (storage used without the app, as in a test) nothing is synced. */
    private fun emit(build: () -> List<SyncRec>) { if (started && SyncEngine.enabled) SyncEngine.submit(build) }
}
