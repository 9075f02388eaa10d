/*
 * Lists the seven status values that a run can carry.
 */
package `fun`.harshit.keelflow.engine

enum class RunStatus { OK, FAILED, STOPPED, BLOCKED, SKIPPED, WAITING, ABORTED }
