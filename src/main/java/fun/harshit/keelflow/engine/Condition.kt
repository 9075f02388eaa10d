package `fun`.harshit.keelflow.engine

/** Condition tree used by `if` steps and step guards. */
sealed class Condition {
    data class Cmp(val left: String, val op: Op, val right: String = "") : Condition()
    /** Time window between [from] and [to]. */
    data class TimeWindow(val from: String, val to: String) : Condition()
    /** Set of weekday numbers in [days]. */
    data class Weekdays(val days: Set<Int>) : Condition()
    /**
     * And and Or take any number of children so trees can nest; Not negates exactly one.
     */
    data class And(val items: List<Condition>) : Condition()
    data class Or(val items: List<Condition>) : Condition()
    data class Not(val item: Condition) : Condition()
}
