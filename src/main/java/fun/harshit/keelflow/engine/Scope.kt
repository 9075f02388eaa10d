package `fun`.harshit.keelflow.engine

/**
 * The state a condition can read: the variables in [vars] and the clock context [time].
 */
class Scope(val vars: Map<String, String>, val time: TimeCtx)
