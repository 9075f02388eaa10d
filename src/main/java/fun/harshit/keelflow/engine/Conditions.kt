/*
 * Conditions are handled as a tree: describe and eval both recurse through And, Or and Not down to
 * leaves, with a null condition reading as "always" and evaluating true. Leaf comparisons render
 * both sides through Templates against the scope, then compare numerically when both sides parse
 * as numbers and as case-insensitive text otherwise. Time and weekday leaves read the current
 * moment from the scope's clock, and window and parseTime are public so a bound can be checked on
 * its own.
 */
package `fun`.harshit.keelflow.engine

import java.time.LocalTime

/**
 * Condition evaluation and human phrasing. [describe] turns a condition tree into a
 * sentence; [eval] decides the same tree against a [Scope].
 */
object Conditions {
    fun describe(c: Condition?): String = when (c) {
        null -> "always"
        is Condition.And -> c.items.joinToString(" and ") { describe(it) }
        is Condition.Or -> "(" + c.items.joinToString(" or ") { describe(it) } + ")"
        is Condition.Not -> "not " + describe(c.item)
        is Condition.Weekdays -> c.days.sorted().joinToString(",") { dayName(it) }
        is Condition.TimeWindow -> "between ${c.from} and ${c.to}"
        is Condition.Cmp -> if (c.op.unary) "${c.left} ${sym(c.op)}" else "${c.left} ${sym(c.op)} ${c.right}"
    }

    /**
     * Takes 1 for Monday through 7 for Sunday, the same numbering eval reads from dayOfWeek.value;
     * any other number throws.
     */
    private fun dayName(d: Int) = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")[d - 1]

    fun eval(c: Condition?, scope: Scope): Boolean = when (c) {
        null -> true
        is Condition.And -> c.items.all { eval(it, scope) }
        is Condition.Or -> c.items.any { eval(it, scope) }
        is Condition.Not -> !eval(c.item, scope)
        is Condition.Cmp -> cmp(c, scope)
        is Condition.TimeWindow -> window(c.from, c.to, scope.time.at(scope.time.nowMs).toLocalTime())
        is Condition.Weekdays -> scope.time.at(scope.time.nowMs).dayOfWeek.value in c.days
    }

    /** True when [now] lies in [from, to); an unparsable bound never matches. */
    fun window(from: String, to: String, now: LocalTime): Boolean {
        val start = parseTime(from) ?: return false
        val end = parseTime(to) ?: return false
        return when {
            // Equal bounds count as the whole day, so "09:00" to "09:00" always matches.
            start == end -> true
            start < end -> now >= start && now < end
            else -> now >= start || now < end // window wraps midnight
        }
    }

    /** Accepts both "7:30" and "07:30"; returns null for anything unparsable. */
    fun parseTime(s: String): LocalTime? = runCatching {
        val t = s.trim()
        // Pads a single-digit hour, so "7:30" becomes "07:30"; "7:5" is not padded and yields
        // null.
        LocalTime.parse(if (t.length == 4 && t[1] == ':') "0$t" else t)
    }.getOrNull()

    private fun cmp(c: Condition.Cmp, scope: Scope): Boolean {
        val l = Templates.render(c.left, scope).text.trim()
        val r = Templates.render(c.right, scope).text.trim()
        // Numbers win when both sides parse: "10" equals "10.0", while "abc" equals "ABC" only as
        // text.
        val ln = l.toDoubleOrNull()
        val rn = r.toDoubleOrNull()
        return when (c.op) {
            Op.EMPTY -> l.isEmpty()
            Op.NOT_EMPTY -> l.isNotEmpty()
            Op.EQ -> if (ln != null && rn != null) ln == rn else l.equals(r, ignoreCase = true)
            Op.NE -> if (ln != null && rn != null) ln != rn else !l.equals(r, ignoreCase = true)
            // Ordering needs two numbers; if either side is not numeric, every ordering test is
            // false.
            Op.GT -> ln != null && rn != null && ln > rn
            Op.GTE -> ln != null && rn != null && ln >= rn
            Op.LT -> ln != null && rn != null && ln < rn
            Op.LTE -> ln != null && rn != null && ln <= rn
            // An empty right side never matches here, but NOT_CONTAINS with an empty right side is
            // always false, since every string contains the empty one.
            Op.CONTAINS -> r.isNotEmpty() && l.contains(r, ignoreCase = true)
            Op.NOT_CONTAINS -> !l.contains(r, ignoreCase = true)
            Op.STARTS_WITH -> l.startsWith(r, ignoreCase = true)
            Op.ENDS_WITH -> l.endsWith(r, ignoreCase = true)
            // Splits the right side on commas and trims each item, so "b" is one of "a, B ,c".
            Op.IN -> r.split(',').any { it.trim().equals(l, ignoreCase = true) }
            // Bound both the pattern length and the input it scans. A bad pattern means "no match".
            Op.MATCHES -> r.length <= 200 &&
                runCatching { java.util.regex.Pattern.compile(r, java.util.regex.Pattern.CASE_INSENSITIVE or java.util.regex.Pattern.UNICODE_CASE).matcher(l.take(2000)).find() }
                    .getOrDefault(false)
        }
    }

    fun sym(op: Op) = when (op) {
        Op.EQ -> "="
        Op.NE -> "!="
        Op.GT -> ">"
        Op.GTE -> ">="
        Op.LT -> "<"
        Op.LTE -> "<="
        Op.CONTAINS -> "contains"
        Op.IN -> "is one of"
        Op.MATCHES -> "matches"
        Op.NOT_CONTAINS -> "does not contain"
        Op.STARTS_WITH -> "starts with"
        Op.ENDS_WITH -> "ends with"
        Op.EMPTY -> "is empty"
        Op.NOT_EMPTY -> "is not empty"
    }
}
