/*
 * Works out when a Schedule fires next, which occurrence was missed in a recent window, and the
 * editor's text and validation for a schedule. next picks a rule by schedule kind. Daily, Weekly
 * and Monthly share the day walk in daily, which turns each accepted day's wall time into epoch
 * millis through resolve. Cron walks days the same way over its parsed field sets. missed calls
 * next again and again from a cursor that moves forward, and no state is kept between calls.
 */
package `fun`.harshit.keelflow.engine

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Calendar math for [Schedule] — pure, timezone-aware, no fixed 30-day months.
 */
object Schedules {

    /** Minimum spacing for [Schedule.Every]. */
    const val MIN_INTERVAL_MS = 60_000L

    /**
     * Maps 1 (Monday) through 7 (Sunday) to a short name; values out of range are clamped, so 0
     * reads "Mon" and 9 reads "Sun".
     */
    private fun dayName(i: Int) =
        listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")[
            (i - 1).coerceIn(0, 6)]

    private fun time(s: String): LocalTime? = Conditions.parseTime(s)

    // ---------------------------------------------------------------------
    // Next occurrence strictly after `afterMs`
    // ---------------------------------------------------------------------

    fun next(s: Schedule, afterMs: Long, zone: ZoneId): Long? { return when (s) {
        // Fixed instants never re-arm once passed.
        is Schedule.Once -> s.atMs.takeIf { it > afterMs }

        is Schedule.Every -> every(s, afterMs)

        is Schedule.Daily -> daily(time(s.time) ?: return null, afterMs, zone) { true }

        is Schedule.Weekly -> {
            // A weekday set with no value in 1..7 can never match, so the walk is skipped and null
            // is returned.
            if (s.days.none { it in 1..7 }) null
            else {
                val t = time(s.time) ?: return null
                // Nine extra days cover a full week even when today's time has already passed:
                // with only Monday at 09:00 and `after` on Monday at 10:00, the walk reaches the
                // next Monday, seven days on.
                daily(t, afterMs, zone, 9) { it.dayOfWeek.value in s.days }
            }
        }

        is Schedule.Monthly -> {
            val t = time(s.time) ?: return null
            // Days outside 1..31 other than -1 give null, the same case validate rejects.
            if (s.day != -1 && s.day !in 1..31) null
            else daily(t, afterMs, zone, 400) { d ->
                // Day -1 is the month's last day; larger days clamp to the month's length.
                val wantDom =
                    if (s.day == -1) d.lengthOfMonth() else minOf(s.day, d.lengthOfMonth())
                d.dayOfMonth == wantDom
            }
        }

        is Schedule.Cron -> Cron.parse(s.expr)?.next(afterMs, zone)
    } }

    /** Anchor model: first at/after anchor, then fixed multiples of the interval, so the
     *  anchor's phase is kept (anchor 07:00, 6 h → 07:00, 13:00, 19:00, 01:00 …). */
    private fun every(s: Schedule.Every, after: Long): Long {
        // An interval below the minimum is raised to 60 000 ms here, so a schedule that was never
        // validated cannot fire faster than once a minute.
        val step = s.intervalMs.coerceAtLeast(MIN_INTERVAL_MS)
        if (after < s.anchorMs) return s.anchorMs
        // First anchor + k·step strictly after `after`.
        val k = (after - s.anchorMs) / step + 1
        return s.anchorMs + k * step
    }

    // ---------------------------------------------------------------------
    // LocalTime → epoch millis (gap times shift forward, overlaps take the earlier offset)
    // ---------------------------------------------------------------------

    internal fun resolve(d: LocalDate, t: LocalTime, zone: ZoneId): Long =
        ZonedDateTime.ofLocal(LocalDateTime.of(d, t), zone, null).toInstant().toEpochMilli()

    /**
     * Walks from the day before `after`'s local date through `days + 1` further days and
     * returns the first day accepted by [ok] whose wall time [t] lies strictly after `after`.
     */
    private inline fun daily(
        t: LocalTime,
        after: Long,
        zone: ZoneId,
        days: Int = 3,
        ok: (LocalDate) -> Boolean,
    ): Long? {
        // Candidates that fall at or before `after` are dropped by the test below, so starting a
        // day early only adds days that are checked.
        val start = Instant.ofEpochMilli(after).atZone(zone).toLocalDate().minusDays(1)
        for (i in 0..days + 1) {
            val d = start.plusDays(i.toLong())
            if (ok(d)) {
                val f = resolve(d, t, zone)
                // The strict comparison skips an occurrence equal to `after`, which lets missed
                // move its cursor past each hit it finds.
                if (f > after) return f
            }
        }
        // Reached when no accepted day in the walked span has a time after `after`.
        return null
    }

    // ---------------------------------------------------------------------
    // Missed windows
    // ---------------------------------------------------------------------

    /**
     * Newest occurrence in `(max(lastFire, now − window − 1), now]`, or null if there is none.
     * Scans at most 5 000 occurrences.
     */
    fun missed(s: Schedule, lastFireMs: Long, nowMs: Long, zone: ZoneId, windowMs: Long): Long? {
        // Example: now 10 000, window 3 000, lastFire 5 000 gives a start of 5 999. Because next
        // is strict, an occurrence at 6 000 still counts, while one at lastFire itself does not.
        val windowStart = maxOf(lastFireMs, nowMs - windowMs - 1)
        var latest: Long? = null
        var cursor = windowStart
        repeat(5_000) {
            // repeat is inline, so this return leaves missed itself. A null from next, or an
            // occurrence later than now, ends the scan with the newest hit so far.
            val n = next(s, cursor, zone) ?: return latest
            if (n > nowMs) return latest
            latest = n
            cursor = n
        }
        return latest
    }

    // ---------------------------------------------------------------------
    // Editor helpers
    // ---------------------------------------------------------------------

    fun describe(s: Schedule, zone: ZoneId = ZoneId.systemDefault()): String = when (s) {
        is Schedule.Once ->
            "Once at " + Instant.ofEpochMilli(s.atMs).atZone(zone).toLocalDateTime()
                .toString().replace('T', ' ').take(16)
        is Schedule.Every -> "Every ${durationText(s.intervalMs)}"
        is Schedule.Daily -> "Every day at ${s.time}"
        is Schedule.Weekly ->
            "Every ${s.days.sorted().joinToString(", ") { dayName(it) }} at ${s.time}"
        is Schedule.Monthly ->
            "${if (s.day == -1) "Last day of the month" else "Day ${s.day} of the month"} " +
                "at ${s.time}"
        is Schedule.Cron -> "Cron ${s.expr}"
    }

    /**
     * Picks the largest unit that divides evenly: 5 400 000 ms is not whole days or hours, so it
     * reads "90 min". Other values are cut to whole seconds, so 1 500 ms reads "1 s", and 0 reads
     * "0 d".
     */
    fun durationText(ms: Long): String = when {
        ms % 86_400_000L == 0L -> "${ms / 86_400_000L} d"
        ms % 3_600_000L == 0L -> "${ms / 3_600_000L} h"
        ms % 60_000L == 0L -> "${ms / 60_000L} min"
        else -> "${ms / 1000} s"
    }

    /** Length of the given month (handles leap years). */
    fun lastDay(year: Int, month: Int): Int = YearMonth.of(year, month).lengthOfMonth()

    /**
     * Returns a message for the editor, or null when the schedule is accepted.
     */
    fun validate(s: Schedule): String? = when (s) {
        is Schedule.Every -> if (s.intervalMs < MIN_INTERVAL_MS) "Interval must be at least 1 minute" else null
        is Schedule.Daily -> if (time(s.time) == null) "Time must be HH:mm" else null
        is Schedule.Weekly ->
            if (time(s.time) == null) "Time must be HH:mm"
            else if (s.days.none { it in 1..7 }) "Pick at least one weekday" else null
        is Schedule.Monthly ->
            if (time(s.time) == null) "Time must be HH:mm"
            else if (s.day != -1 && s.day !in 1..31) "Day must be 1-31 or last" else null
        is Schedule.Cron -> if (Cron.parse(s.expr) == null) "Cron needs 5 valid fields" else null
        is Schedule.Once -> null
    }

    // ---------------------------------------------------------------------
    // Minimal 5-field cron: `m h dom mon dow` with `*`, lists `a,b`, ranges `a-b`,
    // steps `*/n` `a-b/n` `a/n`. dow: 0–7 (0 and 7 = Sunday). dom/dow both restricted
    // → union; otherwise both must match.
    // ---------------------------------------------------------------------

    class Cron(
        val minutes: Set<Int>, val hours: Set<Int>,
        val doms: Set<Int>, val months: Set<Int>,
        val dows: Set<Int>,            // normalized 0–6 (0 = Sunday)
        val domStar: Boolean, val dowStar: Boolean,
    ) {
        /**
         * Uses the same day walk as daily, but over up to 3 001 days. Hours and minutes are tried
         * in ascending order, so the first result after `after` is the earliest time on that day.
         */
        fun next(after: Long, zone: ZoneId): Long? {
            val start = Instant.ofEpochMilli(after).atZone(zone).toLocalDate().minusDays(1)
            val hourList = hours.sorted()
            val minuteList = minutes.sorted()
            for (i in 0..3000L) {
                val day = start.plusDays(i)
                if (!dayOk(day)) continue
                for (h in hourList) for (m in minuteList) {
                    val f = resolve(day, LocalTime.of(h, m), zone)
                    if (f > after) return f
                }
            }
            return null
        }

        /**
         * The month must always match. Example: "0 0 1 * 1" restricts both fields, so it fires on
         * the 1st and on every Monday; with dow "*", only the day of month decides.
         */
        fun dayOk(d: LocalDate): Boolean {
            if (d.monthValue !in months) return false
            val domHit = d.dayOfMonth in doms
            // dayOfWeek.value runs from 1 (Monday) to 7 (Sunday); taking it modulo 7 turns Sunday
            // into 0, which matches the normalized dows.
            val dowHit = d.dayOfWeek.value % 7 in dows
            // both restricted → union
            return if (!domStar && !dowStar) domHit || dowHit else domHit && dowHit
        }

        companion object {
            fun parse(expr: String): Cron? {
                val f = expr.trim().split(Regex("\\s+"))
                if (f.size != 5) return null
                val min = field(f[0], 0, 59) ?: return null
                val hr = field(f[1], 0, 23) ?: return null
                val dom = field(f[2], 1, 31) ?: return null
                val mon = field(f[3], 1, 12) ?: return null
                // Folding 7 into 0 makes both values mean Sunday.
                val dow = field(f[4], 0, 7)?.map { it % 7 }?.toSet() ?: return null
                return Cron(min, hr, dom, mon, dow,
                    domStar = f[2] == "*", dowStar = f[4] == "*")
            }

            /**
             * Expands one field into its values, or returns null when any part is malformed or out
             * of range, which rejects the whole expression. Examples: "10-20/5" gives 10, 15, 20,
             * and for minutes "5/20" gives 5, 25, 45.
             */
            private fun field(s: String, lo: Int, hi: Int): Set<Int>? {
                val out = LinkedHashSet<Int>()
                for (part in s.split(',')) {
                    if (part.isEmpty()) return null
                    val stepped = '/' in part
                    // A step that is missing or not a number makes the field invalid.
                    val step = if (stepped) part.substringAfter('/').toIntOrNull() ?: return null else 1
                    if (step < 1) return null
                    val base = part.substringBefore('/')
                    val (a, b) = when {
                        base == "*" -> lo to hi
                        '-' in base -> {
                            val x = base.substringBefore('-').toIntOrNull() ?: return null
                            val y = base.substringAfter('-').toIntOrNull() ?: return null
                            x to y
                        }
                        else -> {
                            val v = base.toIntOrNull() ?: return null
                            // A single value with a step runs up to the field's top, as in the
                            // "a/n" form.
                            if (stepped) v to hi else v to v
                        }
                    }
                    // Reversed ranges such as "20-10" are rejected, as are bounds outside lo..hi.
                    if (a < lo || b > hi || a > b) return null
                    var v = a
                    while (v <= b) { out += v; v += step }
                }
                return out
            }
        }
    }
}
