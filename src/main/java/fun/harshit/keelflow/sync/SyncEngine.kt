/*
 * SyncEngine does every piece of sync work on one daemon thread. submit builds records there,
 * gives each a key made from the device id, the record's identity and the current resend
 * generation, queues it, and then flushes. flush posts the queue in batches of 50 and removes a
 * batch only after the post succeeds, so a failure leaves the records queued for the next flush. A
 * "backfill" flag in prefs marks a full re-send in progress, so resume can start it again after
 * the process restarts. Because only this one thread adds to or polls the queue, the head of the
 * queue cannot change while a batch is being sent.
 */
package `fun`.harshit.keelflow.sync

import android.content.SharedPreferences
import `fun`.harshit.keelflow.runtime.Rt
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Uploads sync records to the user's server on one background thread. Records wait in the queue
 * until an upload of theirs succeeds; the switch, counters, resend generation and device id are
 * kept in the "sync" preferences.
 */
object SyncEngine {
    /**
     * The most records sent in one ingest request.
     */
    private const val BATCH = 50

    /** Set by [FlowIngest.init]. */
    internal lateinit var prefs: SharedPreferences

    /**
     * One thread, so submits and flushes run strictly one after another in the order they were
     * queued.
     */
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "sync").apply { isDaemon = true } }

    /** Idempotency key and built payload of each record not yet uploaded. */
    private val queue = ConcurrentLinkedQueue<Pair<String, JsonObject>>()

    /**
     * Created on first use and then stored, so keys and payloads from this install keep the same
     * device id across restarts.
     */
    private val device: String by lazy {
        prefs.getString("device", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("device", it).commit() }
    }

    /** Turning sync on the first time also sends the data already stored. */
    var enabled: Boolean
        get() = prefs.getBoolean("enabled", false)
        set(v) {
            prefs.edit().putBoolean("enabled", v).commit()
            // Turning sync on with no backfill flag stored starts a full backfill; otherwise it
            // only flushes what is queued. Turning it off touches neither the queue nor the flag.
            if (v && !prefs.contains("backfill")) backfill() else if (v) executor.execute { flush() }
        }

    fun statusLine(): String = SyncStatus.line(
        enabled, !Rt.identity.token().isNullOrBlank(), queue.size, prefs.getLong("sent", 0), prefs.getLong("failed", 0),
        prefs.getLong("last", 0), prefs.getBoolean("backfill", false), System.currentTimeMillis(),
    )

    /** Sends every flow, run and variable again under a new resend generation, so the server stores them anew. */
    fun resendAll() {
        // A new generation makes every key new, so the server does not treat the re-sent records
        // as duplicates of earlier uploads.
        prefs.edit().putInt("gen", prefs.getInt("gen", 0) + 1).commit()
        backfill()
    }

    /** Re-runs a backfill that a process end cut short; its records keep their keys. */
    internal fun resume() { if (enabled && prefs.getBoolean("backfill", false)) backfill() }

    private fun backfill() {
        // Set before the task is queued, so a process that ends before the task runs still resumes
        // the backfill.
        prefs.edit().putBoolean("backfill", true).commit()
        // Set again on the sync thread, since a flush queued before this task may have cleared it.
        submit { prefs.edit().putBoolean("backfill", true).commit(); FlowIngest.backfill() }
    }

    /** Builds the records on the sync thread, queues them and uploads. */
    internal fun submit(build: () -> List<SyncRec>) = executor.execute {
        // The generation is read when the task runs, so records queued after resendAll get keys
        // with the new generation.
        val gen = prefs.getInt("gen", 0)
        // Record ids are built by the lambda on this thread, so the work of building them stays
        // off the caller's thread.
        for (r in build()) queue.add(SyncKeys.key("keelflow", device, r.kind, r.id, r.version, gen) to SyncPayload.build(r, device))
        flush()
    }

    /** Uploads the queue in batches; a failed batch stays queued for the next flush. */
    private fun flush() {
        // Without sync enabled or an identity token nothing is sent; the queue is kept for a later
        // flush.
        if (!enabled || Rt.identity.token().isNullOrBlank()) return
        while (queue.isNotEmpty()) {
            // take copies up to the first 50 entries without removing them.
            val batch = queue.take(BATCH)
            val body = buildJsonObject {
                put("records", JsonArray(batch.map { (key, payload) -> buildJsonObject { put("key", key); put("payload", payload) } }))
            }
            try {
                // runBlocking suspends this worker thread until the post finishes, which keeps
                // batches in order.
                runBlocking { Rt.api.post("/actions/sync/ingest", body) }
            } catch (e: Exception) {
                // The failure counter grows by the batch size. The early return leaves the batch
                // at the head of the queue and skips clearing the backfill flag.
                prefs.edit().putLong("failed", prefs.getLong("failed", 0) + batch.size).commit()
                return
            }
            // Polls exactly the entries just sent, because no other thread removes from the queue.
            repeat(batch.size) { queue.poll() }
            prefs.edit().putLong("sent", prefs.getLong("sent", 0) + batch.size).putLong("last", System.currentTimeMillis()).commit()
        }
        // Reached only once the queue is empty, so the backfill counts as done only after every
        // record is uploaded.
        prefs.edit().putBoolean("backfill", false).commit()
    }
}
