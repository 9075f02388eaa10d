package `fun`.harshit.keelflow.data

import android.content.Context
import `fun`.harshit.keelflow.BuildConfig
import `fun`.harshit.keelflow.engine.FlowBackup
import `fun`.harshit.keelflow.runtime.Rt
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Produces a backup of all flow data wrapped with a version + timestamp + checksum,
// pretty-printed, and records a short summary of the last backup.
object BackupExport {

    class Result(val text: String, val checksum: String, val flows: Int, val runs: Int)

    fun build(now: Long = System.currentTimeMillis()): Result {
        val db = Rt.db
        val payload = db.backupPayload()
        val file = FlowBackup.wrap(payload, now, BuildConfig.VERSION_NAME)
        val counts = FlowBackup.counts(payload)
        val text = FlowBackup.pretty(file)
        /**
         * Hashed over the compact payload, not the pretty text, so formatting never changes the
         * checksum.
         */
        val hash = FlowBackup.sha256(payload.toString())
        /**
         * The format is "time|flows|runs|hash prefix". lastNote reads the fields by position, so
         * their order must stay.
         */
        db.kvPut("last_backup", "$now|${counts.flows}|${counts.runs}|${hash.take(12)}")
        return Result(text, hash, counts.flows, counts.runs)
    }

    // Last-backup summary; null when never exported.
    fun lastNote(): String? {
        val raw = Rt.db.kvGet("last_backup") ?: return null
        val parts = raw.split('|')
        if (parts.size < 4) return null
        // An unparseable time falls back to epoch 0.
        val date = SimpleDateFormat("MMM d HH:mm", Locale.getDefault()).format(Date(parts[0].toLongOrNull() ?: 0L))
        return "$date, ${parts[1]} flows, ${parts[2]} runs"
    }

    // Write the export to a file in the cache directory.
    fun toCacheFile(ctx: Context): File {
        val dir = File(ctx.cacheDir, "handoff").apply { mkdirs() }
        val file = File(dir, "flow-export.json")
        // Each call rebuilds the export, overwrites the same file and updates last_backup.
        file.writeText(build().text, Charsets.UTF_8)
        return file
    }
}
