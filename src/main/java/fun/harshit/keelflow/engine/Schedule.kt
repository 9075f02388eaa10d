package `fun`.harshit.keelflow.engine

/** A time-trigger. */
sealed class Schedule {
  /** Once, at [atMs]. */
  data class Once(val atMs: Long) : Schedule()
  /** Every day at [time]. */
  data class Daily(val time: String) : Schedule()
  /** On selected [days] of the week at [time]. */
  data class Weekly(val days: Set<Int>, val time: String) : Schedule()
  /** On a [day] of each month at [time]. */
  data class Monthly(val day: Int, val time: String) : Schedule()
  /** Repeating every [intervalMs], starting from [anchorMs]. */
  data class Every(val intervalMs: Long, val anchorMs: Long) : Schedule()
  /** Cron expression. */
  data class Cron(val expr: String) : Schedule()
}
