/*
 * FlowDb implements FlowRepo on top of one SQLiteOpenHelper, and every method reaches the database
 * through the db getter. Flows, runs and waiting states are stored as JSON text built by FlowJson
 * or FlowBackup and read back through the same classes. Runs also copy a few fields into plain
 * columns, so the log can be filtered and sorted in SQL without parsing each row. Writes that the
 * sync side cares about (saving or deleting a flow, recording a run, remembering a value) call the
 * matching FlowIngest hook only after the row is written. backupPayload reads every table at once
 * to build one backup object.
 */
package `fun`.harshit.keelflow.data

import android.app.Application
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import `fun`.harshit.keelflow.engine.BackupVar
import `fun`.harshit.keelflow.engine.Flow
import `fun`.harshit.keelflow.engine.FlowBackup
import `fun`.harshit.keelflow.engine.FlowJson
import `fun`.harshit.keelflow.engine.FlowRepo
import `fun`.harshit.keelflow.engine.RunMode
import `fun`.harshit.keelflow.engine.RunRecord
import `fun`.harshit.keelflow.engine.RunState
import `fun`.harshit.keelflow.engine.RunStatus
import `fun`.harshit.keelflow.sync.FlowIngest
import kotlinx.serialization.json.JsonObject

/**
 * App storage in one SQLite file: flows and runs as JSON rows (with the columns the log filters
 * on), waiting runs, the key-value settings and the flow memory. Saves, deletes, runs and
 * remembered values are handed to sync ingest after they are stored.
 */
class FlowDb(app: Application) : FlowRepo {

    /**
     * Schema version 1: onCreate builds all five tables only when the database file is first
     * created.
     */
    private val helper = object : SQLiteOpenHelper(app, "keelflow.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE flows (id TEXT PRIMARY KEY, json TEXT NOT NULL)")
            db.execSQL(
                "CREATE TABLE runs (id TEXT PRIMARY KEY, flow_id TEXT NOT NULL, flow_name TEXT NOT NULL, " +
                    "trig TEXT NOT NULL, error TEXT NOT NULL, status TEXT NOT NULL, mode TEXT NOT NULL, " +
                    "started_at INTEGER NOT NULL, json TEXT NOT NULL)"
            )
            // Serves both the newest-first ordering in runRows and the retention delete in record,
            // which both work on started_at.
            db.execSQL("CREATE INDEX runs_started ON runs (started_at)")
            // Keyed by run id, so saving the state of the same run again overwrites its earlier
            // row.
            db.execSQL("CREATE TABLE waiting (run_id TEXT PRIMARY KEY, resume_at INTEGER NOT NULL, json TEXT NOT NULL)")
            db.execSQL("CREATE TABLE kv (k TEXT PRIMARY KEY, v TEXT NOT NULL)")
            db.execSQL("CREATE TABLE memory (name TEXT PRIMARY KEY, value TEXT NOT NULL, updated INTEGER NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /**
     * A getter rather than a field: it asks the helper each time, and the helper opens the
     * database once and then hands back that same instance.
     */
    private val db: SQLiteDatabase get() = helper.writableDatabase

    // ---- flows ----

    /** Stored flows in the order they were first saved; a row that no longer parses is skipped. */
    override fun flows(): List<Flow> = flowRows().mapNotNull { parseFlow(it) }

    /**
     * Returns null both when no row has this id and when the stored JSON no longer parses.
     */
    fun flow(id: String): Flow? =
        db.query("flows", arrayOf("json"), "id = ?", arrayOf(id), null, null, null).use { c ->
            if (c.moveToFirst()) parseFlow(c.getString(0)) else null
        }

    /** Inserts or replaces the flow; an existing row keeps its place in the list. */
    override fun save(f: Flow) {
        // Read before the write, so the ingest hook gets the previous version, or null for a flow
        // that is new.
        val old = flow(f.id)
        val v = ContentValues().apply { put("json", FlowJson.flow(f).toString()) }
        // An update is tried first and an insert happens only when no row changed. A
        // conflict-replace would delete the row and insert it again with a new rowid, which would
        // move the flow to the end of flows().
        if (db.update("flows", v, "id = ?", arrayOf(f.id)) == 0) {
            v.put("id", f.id)
            db.insertOrThrow("flows", null, v)
        }
        // Runs only after the row is stored, so sync never sees a flow that was not saved.
        FlowIngest.flowSaved(old, f)
    }

    fun deleteFlow(id: String) {
        // The ingest hook is called even when no row matched the id.
        db.delete("flows", "id = ?", arrayOf(id))
        FlowIngest.flowDeleted(id)
    }

    /**
     * Ordering by rowid gives the order in which flows were first inserted, because save keeps the
     * rowid of an existing row.
     */
    private fun flowRows(): List<String> =
        db.query("flows", arrayOf("json"), null, null, null, null, "rowid").use { c -> c.strings() }

    /**
     * parseObject returning null makes the !! throw, and runCatching turns that failure, or any
     * failure from FlowJson.flow, into null.
     */
    private fun parseFlow(json: String): Flow? =
        runCatching { FlowJson.flow(FlowJson.parseObject(json)!!) }.getOrNull()

    // ---- runs ----

    /**
     * Stores a finished run; a run recorded again under the same id (a waiting run that ended)
     * replaces its earlier row. Runs older than the safety config's log retention are then
     * dropped (0 days keeps them all).
     */
    fun record(r: RunRecord) {
        // CONFLICT_REPLACE on the id primary key lets a run that is recorded again overwrite its
        // earlier row.
        db.insertWithOnConflict("runs", null, ContentValues().apply {
            put("id", r.id); put("flow_id", r.flowId); put("flow_name", r.flowName)
            put("trig", r.trigger); put("error", r.error)
            put("status", r.status.name); put("mode", r.mode.name)
            put("started_at", r.startedAt)
            put("json", FlowBackup.runJson(r).toString())
        }, SQLiteDatabase.CONFLICT_REPLACE)
        // The retention setting is read from the "safety" kv entry each time a run is recorded.
        val days = FlowJson.config(kvGet("safety")).logRetentionDays
        if (days > 0) {
            // Days are multiplied by a Long, so the product cannot overflow an Int. Example: 30
            // days gives a cutoff of now − 2,592,000,000 ms.
            val cutoff = System.currentTimeMillis() - days * 86_400_000L
            // This also removes the run just stored if its startedAt is older than the cutoff.
            db.delete("runs", "started_at < ?", arrayOf(cutoff.toString()))
        }
        // The hook gets the record itself, whatever the pruning removed.
        FlowIngest.runRecorded(r)
    }

    /**
     * Newest first. [query] matches part of the flow name, trigger or error text, ignoring case;
     * blank or null filters match everything.
     */
    fun runs(
        query: String = "",
        status: RunStatus? = null,
        flowId: String? = null,
        mode: RunMode? = null,
        limit: Int,
    ): List<RunRecord> {
        // Each clause's ? placeholders are matched in order by the values appended to args, so the
        // two lists must grow together.
        val where = mutableListOf<String>()
        val args = mutableListOf<String>()
        if (query.isNotBlank()) {
            where += "(instr(lower(flow_name), ?) > 0 OR instr(lower(trig), ?) > 0 OR instr(lower(error), ?) > 0)"
            val q = query.trim().lowercase()
            // The same trimmed, lowercased text is added once for each of the three placeholders.
            args += listOf(q, q, q)
        }
        status?.let { where += "status = ?"; args += it.name }
        flowId?.let { where += "flow_id = ?"; args += it }
        mode?.let { where += "mode = ?"; args += it.name }
        // With no filters the clause is null, so the query has no WHERE. Example: status FAILED
        // and flowId "a1" give "status = ? AND flow_id = ?" with args [FAILED, a1].
        return runRows(where.joinToString(" AND ").ifEmpty { null }, args.toTypedArray(), limit)
    }

    /**
     * Sorted newest first, so limit 1 gives the latest run of that flow.
     */
    fun lastRun(flowId: String): RunRecord? = runs(flowId = flowId, limit = 1).firstOrNull()

    /**
     * COUNT(*) always yields exactly one row, so moveToFirst cannot come back empty here.
     */
    fun runCount(): Int = db.rawQuery("SELECT COUNT(*) FROM runs", null).use { c -> c.moveToFirst(); c.getInt(0) }

    fun clearRuns() {
        db.delete("runs", null, null)
    }

    /**
     * rowid DESC breaks ties between runs with the same start time. Rows that do not parse, or
     * that FlowBackup.run turns into null, are dropped, so the result can hold fewer rows than the
     * limit.
     */
    private fun runRows(where: String?, args: Array<String>, limit: Int): List<RunRecord> =
        db.query("runs", arrayOf("json"), where, args, null, null, "started_at DESC, rowid DESC", limit.toString())
            .use { c -> c.strings() }
            .mapNotNull { FlowJson.parseObject(it)?.let { o -> FlowBackup.run(o) } }

    // ---- waiting runs ----

    fun saveWaiting(state: RunState) {
        // Replaces on run_id, so a waiting run that is saved again keeps a single row with the
        // latest resume time.
        db.insertWithOnConflict("waiting", null, ContentValues().apply {
            put("run_id", state.runId); put("resume_at", state.resumeAtMs)
            put("json", FlowJson.runState(state).toString())
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun removeWaiting(runId: String) {
        db.delete("waiting", "run_id = ?", arrayOf(runId))
    }

    /** Waiting runs, soonest resume first. */
    fun waiting(): List<RunState> = jsonRows("waiting", "resume_at").map { FlowJson.runState(it) }

    // ---- key-value settings ----

    fun kvGet(k: String): String? =
        db.query("kv", arrayOf("v"), "k = ?", arrayOf(k), null, null, null).use { c ->
            if (c.moveToFirst()) c.getString(0) else null
        }

    /** A null value deletes the key. */
    fun kvPut(k: String, v: String?) {
        // Deleting a key that is absent is a no-op, so a null value for an unknown key changes
        // nothing.
        if (v == null) {
            db.delete("kv", "k = ?", arrayOf(k))
        } else {
            // An existing key is overwritten in place through conflict-replace on k.
            db.insertWithOnConflict("kv", null, ContentValues().apply { put("k", k); put("v", v) }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /**
     * Rows come sorted by key, and LinkedHashMap keeps that order in the map.
     */
    private fun kvAll(): Map<String, String> =
        db.query("kv", arrayOf("k", "v"), null, null, null, null, "k").use { c ->
            val m = LinkedHashMap<String, String>()
            while (c.moveToNext()) m[c.getString(0)] = c.getString(1)
            m
        }

    // ---- flow memory ----

    /** Remembered values by name, sorted by name. */
    fun memory(): Map<String, String> = memoryRows().associate { it.name to it.value }

    /**
     * The updated column is stamped with the current time and only goes out through memoryRows,
     * such as in backups.
     */
    fun remember(name: String, value: String) {
        db.insertWithOnConflict("memory", null, ContentValues().apply {
            put("name", name); put("value", value); put("updated", System.currentTimeMillis())
        }, SQLiteDatabase.CONFLICT_REPLACE)
        FlowIngest.variable(name, value)
    }

    /**
     * Only the row is removed; this method makes no FlowIngest call.
     */
    fun forget(name: String) {
        db.delete("memory", "name = ?", arrayOf(name))
    }

    /**
     * Sorted by name, which gives memory() its order.
     */
    private fun memoryRows(): List<BackupVar> =
        db.query("memory", arrayOf("name", "value", "updated"), null, null, null, null, "name").use { c ->
            val l = mutableListOf<BackupVar>()
            while (c.moveToNext()) l += BackupVar(c.getString(0), c.getString(1), c.getLong(2))
            l
        }

    // ---- backup ----

    /** Everything stored, in FlowBackup's payload shape; flow rows that no longer parse go in as raw text. */
    fun backupPayload(): JsonObject {
        // Each raw row is paired with its parse result, so one read feeds both the parsed list and
        // the unparsed list.
        val flows = flowRows().map { it to parseFlow(it) }
        return FlowBackup.payload(
            flows = flows.mapNotNull { it.second?.let { f -> FlowJson.flow(f) } },
            unparsed = flows.filter { it.second == null }.map { it.first },
            runs = jsonRows("runs", "started_at DESC, rowid DESC"),
            waiting = jsonRows("waiting", "resume_at"),
            vars = memoryRows(),
            trash = emptyList(),
            kv = kvAll(),
        )
    }

    /**
     * Rows whose text does not parse to a JSON object are dropped.
     */
    private fun jsonRows(table: String, order: String): List<JsonObject> =
        db.query(table, arrayOf("json"), null, null, null, null, order).use { c -> c.strings() }
            .mapNotNull { FlowJson.parseObject(it) }

    /**
     * Reads column 0 of every remaining row; the caller's use block closes the cursor.
     */
    private fun Cursor.strings(): List<String> {
        val l = mutableListOf<String>()
        while (moveToNext()) l += getString(0)
        return l
    }
}
