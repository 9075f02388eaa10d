package `fun`.harshit.keelflow.engine

import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

/** Renders `{{ ... }}` templates over a [Scope]. Pure. */
object Templates {
    const val MAX = 8000
    /**
     * Lazy match, so each {{ }} pair is its own expression; '.' skips newlines, so an expression
     * never spans lines.
     */
    private val re = Regex("\\{\\{\\s*(.*?)\\s*\\}\\}")
    /**
     * Accepts now, at most one offset such as +3d, and an optional .segment; anchored, so
     * "nowhere" is looked up as a plain variable.
     */
    private val nowRe = Regex("^now([+-]\\d+[smhdw])?(?:\\.(\\w+))?$")
    private val offRe = Regex("([+-])(\\d+)([smhdw])")

    fun render(tpl: String, scope: Scope): Rendered {
        // Text without expressions is still capped at MAX characters.
        if (!tpl.contains("{{")) return Rendered(tpl.take(MAX), emptyList())
        val missing = mutableListOf<String>()
        val warnings = mutableListOf<String>()
        val out = StringBuilder()
        var last = 0
        for (m in re.findAll(tpl)) {
            out.append(tpl, last, m.range.first)
            out.append(expr(m.groupValues[1], scope, missing, warnings))
            last = m.range.last + 1
            // Once past MAX, later expressions are never evaluated, so their missing paths and
            // warnings go unreported.
            if (out.length > MAX) break
        }
        if (out.length <= MAX) out.append(tpl, last, tpl.length)
        return Rendered(out.toString().take(MAX), missing.toList(), warnings.toList())
    }

    /** The variable tokens a template references. */
    fun usedPaths(tpl: String): List<String> = re.findAll(tpl).map { usedPath(it) }.toList()

    /** Is there any template expression in [s]. */
    fun hasTemplate(s: String): Boolean = re.containsMatchIn(s)

    /** The path part of one template expression, without its filters. */
    private fun usedPath(m: MatchResult): String = m.groupValues[1].substringBefore('|').trim()

    private fun expr(e: String, scope: Scope, missing: MutableList<String>, warnings: MutableList<String>): String {
        // Filter arguments cannot contain '|', since every '|' starts a new filter.
        val parts = e.split('|')
        val path = parts[0].trim()

        var value: String? = null
        var instantMs: Long? = null // set when this is the bare `now` keyword,  the only place a pipeline can act on a time

        val nowM = nowRe.find(path)
        if (nowM != null) {
            val off = nowM.groupValues[1]
            val segment = nowM.groupValues[2]
            var ms = scope.time.nowMs
            if (off.isNotEmpty()) ms += offset(off)
            val zdt = scope.time.at(ms)
            when (segment) {
                "" -> instantMs = ms
                else -> when (segment) {
                    "weekday" -> value = zdt.dayOfWeek.value.toString()
                    // day of month 1-31.
                    "day" -> value = zdt.dayOfMonth.toString()
                    "month" -> value = zdt.monthValue.toString()
                    "year" -> value = zdt.year.toString()
                    // hour 0-23.
                    "hour" -> value = zdt.hour.toString()
                    "minute" -> value = zdt.minute.toString()
                    "date" -> value = zdt.toLocalDate().toString()
                    "time" -> value = zdt.format(DateTimeFormatter.ofPattern("HH:mm"))
                    "weekdayName" -> value = zdt.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH)
                    "iso" -> value = isoOf(scope, ms)
                    "epoch" -> value = (ms / 1000).toString()
                    else -> { value = null; missing.add(path) }
                }
            }
        } else {
            value = scope.vars[path]
            if (value == null) missing.add(path)
        }
        // Neither a text value nor an instant: render as empty text.
        if (value == null && instantMs == null) value = ""

        for (f in parts.drop(1)) {
            // Only the first ':' splits, so fmt:HH:mm keeps the pattern HH:mm; the argument itself
            // is not trimmed.
            val name = f.substringBefore(':').trim()
            val arg = if (f.contains(':')) f.substringAfter(':') else ""
            // Filters transform a TEXT value. If the current value is still a bare instant (the `now` keyword) and
            // the filter operates on text, realize it to an ISO string first so the filter has something to act on.
            if (name == "fmt" && instantMs != null) {
                // Only a bare now can be formatted; once another filter has made it text, fmt
                // falls through as an unknown filter. A bad pattern warns and falls back to the
                // ISO form.
                val raw = runCatching { scope.time.at(instantMs!!).format(DateTimeFormatter.ofPattern(arg, Locale.ENGLISH)) }
                value = raw.getOrElse { warnings.add("bad time pattern '$arg'"); isoOf(scope, instantMs!!) }
                instantMs = null
                continue
            }
            // Value is null here only while instantMs still holds the instant.
            if (value == null) { value = isoOf(scope, instantMs!!); instantMs = null }
            val v = value
            var known = true
            when (name) {
                "upper" -> value = v.uppercase(Locale.ROOT)
                "lower" -> value = v.lowercase(Locale.ROOT)
                "truncate" -> {
                    // A non-numeric argument keeps the whole text; "abcdef" with truncate:3 gives
                    // "abc".
                    val n = arg.trim().toIntOrNull()?.coerceIn(0, MAX) ?: v.length
                    value = v.take(n)
                }
                "default" -> { if (v.isEmpty()) value = arg; missing.remove(path) }
                "round" -> {
                    // Non-numeric text passes through unchanged.
                    val d = v.toDoubleOrNull()
                    if (d != null) {
                        val dp = arg.trim().toIntOrNull()?.coerceIn(0, 6) ?: 0
                        // With 0 places this rounds half up, 2.5 to "3"; 3.14159 with round:2
                        // gives "3.14".
                        value = if (dp == 0) Math.round(d).toString() else "%.${dp}f".format(Locale.ENGLISH, d)
                    }
                }
                "json" -> value = v.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")
                "urlenc" -> value = java.net.URLEncoder.encode(v, "UTF-8")
                "trim" -> value = v.trim()
                else -> known = false
            }
            if (!known) warnings.add("unknown filter '$name'")
        }

        // A bare `now` still holding an instant renders through isoOf.
        return value ?: isoOf(scope, instantMs!!)
    }

    /**
     * Minute precision, with no seconds or zone offset.
     */
    private fun isoOf(scope: Scope, t: Long): String = scope.time.at(t).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm"))

    private fun offset(o: String): Long {
        val m = offRe.find(o) ?: return 0
        val n = m.groupValues[2].toLongOrNull() ?: return 0
        // The cap keeps even weeks far below Long overflow; +2h gives 7,200,000 ms.
        val amount = n.coerceAtMost(100000)
        val unit = when (m.groupValues[3]) {
            "s" -> 1_000L; "m" -> 60_000L; "h" -> 3_600_000L; "d" -> 86_400_000L; else -> 604_800_000L
        }
        val sign = if (m.groupValues[1] == "-") -1 else 1
        return sign * amount * unit
    }
}
