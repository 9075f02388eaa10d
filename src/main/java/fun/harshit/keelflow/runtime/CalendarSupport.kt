package `fun`.harshit.keelflow.runtime

import android.content.ContentUris
import android.content.Context
import android.provider.CalendarContract
import java.time.Instant
import java.time.ZoneId

/**
 * Reads the user's own calendar through [CalendarContract] on the device.
 * All-day events are excluded.
 */
object CalendarSupport {

    /**
     * Column order fixes the cursor indexes used below: 0 id, 1 title, 2 begin, 3 location, 4 end.
     */
    private val proj = arrayOf(
        CalendarContract.Instances.EVENT_ID,
        CalendarContract.Instances.TITLE,
        CalendarContract.Instances.BEGIN,
        CalendarContract.Instances.EVENT_LOCATION,
        CalendarContract.Instances.END,
    )

    /**
     * begin stays in raw ms for matching and fire-time maths; fields holds only display strings.
     */
    private data class Row(val id: Long, val begin: Long, val fields: Map<String, String>)

    /**
     * Timed instances between [fromMs] and [toMs], earliest first; whatever was
     * read before a failure is returned.
     */
    private fun rows(
        c: Context,
        fromMs: Long,
        toMs: Long,
    ): List<Row> {
        // Instances takes its range as two appended path segments, begin then end, both in epoch
        // ms.
        val uri = CalendarContract.Instances.CONTENT_URI.buildUpon()
            .also {
                ContentUris.appendId(it, fromMs)
                ContentUris.appendId(it, toMs)
            }
            .build()
        val out = ArrayList<Row>()
        try {
            c.contentResolver.query(uri, proj, "allDay=0", null, "begin ASC")
                ?.use { cur ->
                    while (cur.moveToNext()) {
                        val begin = cur.getLong(2)
                        // minutes_left truncates toward zero: 90 s ahead gives "1", 30 s past
                        // gives "0", 5 minutes past gives "-5".
                        out.add(
                            Row(
                                id = cur.getLong(0),
                                begin = begin,
                                fields = mapOf(
                                    "title" to (cur.getString(1) ?: "").take(200),
                                    "start" to Instant.ofEpochMilli(begin)
                                        .atZone(ZoneId.systemDefault())
                                        .toLocalDateTime().toString().take(16),
                                    "location" to (cur.getString(3) ?: "").take(200),
                                    "minutes_left" to ((begin - System.currentTimeMillis()) / 60_000L).toString(),
                                    // The instance's end time.
                                    "end" to Instant.ofEpochMilli(cur.getLong(4))
                                        .atZone(ZoneId.systemDefault())
                                        .toLocalDateTime().toString().take(16),
                                ),
                            ),
                        )
                    }
                }
        } catch (_: Throwable) {
            // Calendar unavailable or permission missing: keep what was read.
        }
        // Returns an empty list, never null, when nothing could be read.
        return out
    }

    /**
     * The instance beginning within a second of [begin] → ("id:begin",
     * fields); null when there is none.
     */
    fun at(c: Context, begin: Long): Pair<String, Map<String, String>>? {
        // Instances returns every instance overlapping the range, so the begin check narrows it to
        // ones starting within ±1 s.
        val row = rows(c, begin - 1000L, begin + 1000L)
            .firstOrNull { it.begin in (begin - 1000L)..(begin + 1000L) }
            ?: return null
        // E.g. event 42 beginning at 5000 ms gives the key "42:5000", so each recurrence gets its
        // own key.
        return "${row.id}:${row.begin}" to row.fields
    }

    /**
     * The earliest instance whose fire time (begin − [minutes]) is strictly
     * after [after], looking 48 hours ahead → (fire-at (ms), fields).
     */
    fun nextFire(
        c: Context,
        minutes: Long,
        after: Long,
    ): Pair<Long, Map<String, String>>? {
        // With minutes=15, an event beginning 20 minutes after [after] fires 5 minutes after it;
        // events already under way overlap the window and are dropped by the filter.
        val lead = minutes * 60_000L
        val row = rows(c, after + lead, after + lead + 48 * 3_600_000L)
            .firstOrNull { it.begin - lead > after }
            ?: return null
        return (row.begin - lead) to row.fields
    }

    /** Today's remaining timed events, nearest first. */
    fun today(c: Context, limit: Int = 8): List<Map<String, String>> {
        val now = System.currentTimeMillis()
        // The next local midnight; events still in progress also overlap this window and come back
        // with a negative minutes_left.
        val endOfDay = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault())
            .toLocalDate().plusDays(1).atStartOfDay(ZoneId.systemDefault())
            .toInstant().toEpochMilli()
        return rows(c, now, endOfDay).take(limit).map { it.fields }
    }
}
