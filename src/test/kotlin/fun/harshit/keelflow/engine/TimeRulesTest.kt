/*
 * Checks the pure time rules: Schedules finds next and missed occurrences and validates and
 * describes each schedule kind, Conditions evaluates condition trees against a Scope of variables
 * and a TimeCtx, and Templates renders {{...}} placeholders with filters and now-arithmetic.
 * Instants come from utc strings read in UTC, so wall-clock text and instant agree, except in the
 * daylight-saving case, which uses Berlin. Weekday numbers run 1 for Monday to 7 for Sunday, as
 * the Wednesday 2024-01-03 cases show.
 */
package `fun`.harshit.keelflow.engine

import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Schedules, Conditions and Templates. 2024-01-01 is a Monday. */
class TimeRulesTest {
    /**
     * Every helper passes this zone, so a schedule's "09:00" means 09:00 UTC.
     */
    private val z = ZoneOffset.UTC
    /**
     * The result is strictly after `after`: an occurrence exactly at `after` is skipped, as the
     * Daily case below shows.
     */
    private fun next(s: Schedule, after: String) = Schedules.next(s, utc(after), z)

    // ---- Schedules ----

    @Test fun nextOccurrenceOfEachKind() {
        // A single-digit hour "7:30" is accepted, and since 07:30 on the 2nd equals `after`, the
        // next run is the 3rd.
        assertEquals(utc("2024-01-03T07:30"), next(Schedule.Daily("7:30"), "2024-01-02T07:30"))
        // Monday 2024-01-01 at 09:00 is `after` itself, so the next Monday, the 8th, is chosen.
        assertEquals(utc("2024-01-08T09:00"), next(Schedule.Weekly(setOf(1), "09:00"), "2024-01-01T09:00"))
        // Day 31 has no February match, so it clamps to the last day, 29 in leap 2024; January's
        // slot at 08:00 is already before 09:00 on the 31st.
        assertEquals(utc("2024-02-29T08:00"), next(Schedule.Monthly(31, "08:00"), "2024-01-31T09:00"))
        // -1 means the last day of the month, which is 29 in February 2024.
        assertEquals(utc("2024-02-29T08:00"), next(Schedule.Monthly(-1, "08:00"), "2024-02-01T00:00"))
        val anchor = utc("2024-01-01T07:00")
        // Every steps from the anchor by the interval: 07:00 + 6 h = 13:00, and 07:00 itself is
        // not strictly later.
        assertEquals(utc("2024-01-01T13:00"), next(Schedule.Every(6 * 3_600_000L, anchor), "2024-01-01T07:00"))
        // Before the anchor, the anchor itself is the first occurrence.
        assertEquals(anchor, next(Schedule.Every(6 * 3_600_000L, anchor), "2023-12-31T00:00"))
        // A Once at or before `after` has no next occurrence.
        assertNull(next(Schedule.Once(utc("2024-01-01T00:00")), "2024-01-01T00:00"))
        // An hour of 25 or a weekday of 9 gives null rather than an exception.
        assertNull(next(Schedule.Daily("25:00"), "2024-01-01T00:00"))
        assertNull(next(Schedule.Weekly(setOf(9), "09:00"), "2024-01-01T00:00"))
    }

    /**
     * On 2024-03-31, Berlin clocks jump from 02:00 to 03:00, so 02:30 does not exist; the expected
     * time moves forward by the gap to 03:30 instead of skipping the day.
     */
    @Test fun nextResolvesDaylightSavingGapForward() {
        val berlin = ZoneId.of("Europe/Berlin")
        val after = java.time.ZonedDateTime.of(2024, 3, 30, 12, 0, 0, 0, berlin).toInstant().toEpochMilli()
        val expected = java.time.ZonedDateTime.of(2024, 3, 31, 3, 30, 0, 0, berlin).toInstant().toEpochMilli()
        assertEquals(expected, Schedules.next(Schedule.Daily("02:30"), after, berlin))
    }

    /**
     * Cron takes five fields: minute, hour, day of month, month and day of week.
     */
    @Test fun cronFieldsStepsAndDayUnion() {
        // Friday 17:50 -> Monday 09:00 for working-hours quarter hours.
        assertEquals(utc("2024-01-08T09:00"), next(Schedule.Cron("*/15 9-17 * * 1-5"), "2024-01-05T17:50"))
        // "5/10" starts at minute 5 and steps by 10 (5, 15, 25…), so after 17:05 the next is
        // 17:15.
        assertEquals(utc("2024-01-05T17:15"), next(Schedule.Cron("5/10 17 * * *"), "2024-01-05T17:05"))
        // Day-of-month and day-of-week both restricted: either matches (Friday 12th, then the 13th).
        assertEquals(utc("2024-01-12T00:00"), next(Schedule.Cron("0 0 13 * 5"), "2024-01-05T00:00"))
        // Saturday the 13th matches through the day-of-month field alone.
        assertEquals(utc("2024-01-13T00:00"), next(Schedule.Cron("0 0 13 * 5"), "2024-01-12T00:00"))
        // 7 is Sunday as well as 0.
        assertEquals(utc("2024-01-07T06:00"), next(Schedule.Cron("0 6 * * 7"), "2024-01-01T00:00"))
        // Rejected inputs, in order: four fields, minute out of range, a reversed range, an empty
        // list item, a zero step and a non-number. Each is passed as the assertion message too.
        listOf("* * * *", "60 * * * *", "5-3 * * * *", "1,,2 * * * *", "*/0 * * * *", "x * * * *")
            .forEach { assertNull(it, Schedules.Cron.parse(it)) }
    }

    /**
     * missed returns the newest occurrence after `last` that is no later than `now` and no older
     * than the window, or null.
     */
    @Test fun missedFindsNewestOccurrenceInsideWindow() {
        val daily = Schedule.Daily("09:00")
        val last = utc("2024-01-01T09:00")
        val now = utc("2024-01-03T10:00")
        // The 2-hour window reaches back to 08:00, so the 3rd's 09:00 is picked over the 2nd's.
        assertEquals(utc("2024-01-03T09:00"), Schedules.missed(daily, last, now, z, 2 * 3_600_000L))
        // 09:00 is 60 minutes before now, outside a 30-minute window.
        assertNull(Schedules.missed(daily, last, now, z, 30 * 60_000L))
        // Already fired at 09:00 today: nothing missed.
        assertNull(Schedules.missed(daily, utc("2024-01-03T09:00"), now, z, 86_400_000L))
        // An occurrence exactly one window ago still counts.
        assertEquals(utc("2024-01-03T09:00"), Schedules.missed(daily, 0, now, z, 3_600_000L))
    }

    /**
     * validate returns null for a valid schedule and a user-facing message otherwise.
     */
    @Test fun validateNamesTheProblem() {
        // 59_999 ms is one millisecond short of the one-minute floor.
        assertEquals("Interval must be at least 1 minute", Schedules.validate(Schedule.Every(59_999, 0)))
        assertEquals("Time must be HH:mm", Schedules.validate(Schedule.Daily("9")))
        assertEquals("Pick at least one weekday", Schedules.validate(Schedule.Weekly(emptySet(), "09:00")))
        assertEquals("Day must be 1-31 or last", Schedules.validate(Schedule.Monthly(0, "09:00")))
        assertEquals("Cron needs 5 valid fields", Schedules.validate(Schedule.Cron("0 0 * *")))
        // -1 (last day) and a single-digit hour both pass.
        assertNull(Schedules.validate(Schedule.Monthly(-1, "9:05")))
        assertNull(Schedules.validate(Schedule.Cron("0 8 1 1 *")))
        // Weekdays are listed in week order whatever the set order, so {5, 1} reads "Mon, Fri".
        assertEquals("Every Mon, Fri at 09:00", Schedules.describe(Schedule.Weekly(setOf(5, 1), "09:00")))
        // 5_400_000 ms is 90 minutes.
        assertEquals("Every 90 min", Schedules.describe(Schedule.Every(5_400_000, 0)))
    }

    // ---- Conditions ----

    private val vars = mapOf("n" to "10", "s" to " Hello World ", "e" to "", "list" to "a")
    /**
     * Conditions are evaluated at Wednesday noon UTC unless a test passes another time.
     */
    private fun eval(c: Condition?, at: String = "2024-01-03T12:00") = Conditions.eval(c, Scope(vars, TimeCtx(utc(at), z)))

    @Test fun comparisonsAreNumericOrCaseInsensitiveText() {
        // When both sides parse as numbers they compare numerically, so "10" equals "10.0".
        assertTrue(eval(cmp("{{n}}", Op.EQ, "10.0")))
        assertTrue(eval(cmp("{{n}}", Op.GT, "9")))       // 10 > 9 as numbers, not text
        // An ordering operator on non-numeric text is false rather than a text comparison.
        assertFalse(eval(cmp("{{s}}", Op.GT, "1")))      // ordering needs numbers
        // Surrounding spaces and letter case are ignored, so " Hello World " equals "hello world".
        assertTrue(eval(cmp("{{s}}", Op.EQ, "hello world")))
        assertTrue(eval(cmp("{{s}}", Op.NE, "hello")))
        assertTrue(eval(cmp("{{s}}", Op.CONTAINS, "WORLD")))
        // An empty needle never counts as contained.
        assertFalse(eval(cmp("{{s}}", Op.CONTAINS, "")))
        assertTrue(eval(cmp("{{s}}", Op.STARTS_WITH, "hello")))
        assertTrue(eval(cmp("{{s}}", Op.ENDS_WITH, "world")))
        assertTrue(eval(cmp("{{s}}", Op.NOT_CONTAINS, "bye")))
        // IN splits on commas, trims each item and ignores case, so "a" matches " A ".
        assertTrue(eval(cmp("{{list}}", Op.IN, "x, A ,y")))
        assertTrue(eval(cmp("{{s}}", Op.MATCHES, "^hel+o\\s")))
        // An invalid pattern evaluates to false instead of throwing.
        assertFalse(eval(cmp("{{s}}", Op.MATCHES, "([")))
        assertTrue(eval(cmp("{{e}}", Op.EMPTY)))
        // An unknown variable renders empty, so EMPTY holds.
        assertTrue(eval(cmp("{{missing}}", Op.EMPTY)))
        assertTrue(eval(cmp("{{n}}", Op.NOT_EMPTY)))
        // A null condition always passes.
        assertTrue(eval(null))
    }

    @Test fun treesWindowsAndWeekdays() {
        // n ≤ 10 is true, and in the Or, n < 0 is false but "not (e not empty)" is true, so the
        // whole And is true.
        val tree = Condition.And(listOf(cmp("{{n}}", Op.LTE, "10"),
            Condition.Or(listOf(cmp("{{n}}", Op.LT, "0"), Condition.Not(cmp("{{e}}", Op.NOT_EMPTY))))))
        assertTrue(eval(tree))
        assertFalse(eval(Condition.Not(tree)))
        // 2024-01-03 is weekday 3.
        assertTrue(eval(Condition.Weekdays(setOf(3)), "2024-01-03T12:00"))  // Wednesday
        assertFalse(eval(Condition.Weekdays(setOf(1, 7)), "2024-01-03T12:00"))
        // The window wraps past midnight; its start is inclusive and its end exclusive, so 05:59
        // is inside and 06:00 is not.
        val night = Condition.TimeWindow("22:00", "6:00")
        assertTrue(eval(night, "2024-01-03T23:00"))
        assertTrue(eval(night, "2024-01-03T05:59"))
        assertFalse(eval(night, "2024-01-03T06:00"))
        assertFalse(eval(night, "2024-01-03T12:00"))
        // Equal start and end cover the whole day; an unparsable bound makes the window false.
        assertTrue(Conditions.window("08:00", "08:00", LocalTime.NOON))
        assertFalse(Conditions.window("nope", "08:00", LocalTime.NOON))
    }

    @Test fun describeReadsAsASentence() {
        val c = Condition.And(listOf(cmp("a", Op.EQ, "1"),
            Condition.Or(listOf(Condition.Weekdays(setOf(6, 1)), Condition.Not(cmp("b", Op.EMPTY)))),
            Condition.TimeWindow("09:00", "17:00"), cmp("c", Op.IN, "x,y")))
        // Nested Or groups get parentheses, weekdays become sorted short names, and IN reads "is
        // one of".
        assertEquals("a = 1 and (Mon,Sat or not b is empty) and between 09:00 and 17:00 and c is one of x,y",
            Conditions.describe(c))
        assertEquals("always", Conditions.describe(null))
    }

    // ---- Templates ----

    private fun render(t: String, v: Map<String, String> = mapOf("name" to "Ann", "n" to "3.14159", "q" to "a b&c\"")) =
        Templates.render(t, Scope(v, TimeCtx(utc("2024-01-03T12:34"), z)))

    @Test fun rendersVariablesAndFilters() {
        // Filters follow a pipe and may take a colon argument, with spaces inside braces allowed.
        // round:2 gives 3.14 and plain round gives 3. A defaulted variable is not reported
        // missing, but {{x}} renders empty and is listed.
        val r = render("Hi {{ name | upper }} {{n|round:2}} {{n|round}} {{name|truncate:2}} {{gone|default:none}} {{x}}!")
        assertEquals("Hi ANN 3.14 3 An none !", r.text)
        assertEquals(listOf("x"), r.missing)
        // urlenc uses form encoding (space to +, & to %26, " to %22). json escapes the quote but
        // adds no surrounding quotes.
        assertEquals("a+b%26c%22|a b&c\\\"", render("{{q|urlenc}}|{{q|json}}").text)
        // An unknown filter yields a warning naming it.
        assertEquals(listOf("unknown filter 'shout'"), render("{{name|shout}}").warnings)
        assertEquals("plain", render("plain").text)
    }

    @Test fun rendersNowWithOffsetsSegmentsAndFormat() {
        // Bare now renders the local date-time to the minute.
        assertEquals("2024-01-03T12:34", render("{{now}}").text)
        // +1d shifts a day before taking .date; .weekday gives the number (3) and .weekdayName the
        // English name.
        assertEquals("2024-01-04 3 12:34 Wednesday", render("{{now+1d.date}} {{now.weekday}} {{now.time}} {{now.weekdayName}}").text)
        // fmt takes a java.time pattern after the colon; now-2h turns 12:34 into 10:34.
        assertEquals("10:34 2024", render("{{now-2h|fmt:HH:mm}} {{now.year}}").text)
        // .epoch is in seconds, not milliseconds.
        assertEquals((utc("2024-01-03T12:34") / 1000).toString(), render("{{now.epoch}}").text)
        // An unknown segment is reported missing under its full path.
        assertEquals(listOf("now.bogus"), render("{{now.bogus}}").missing)
        // A variable whose name merely starts with "now" is an ordinary variable.
        assertEquals("NOWHERE", render("{{nowhere|upper}}", mapOf("nowhere" to "nowhere")).text)
    }
}
