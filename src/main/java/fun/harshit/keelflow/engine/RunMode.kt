/*
 * The two modes a run can take, DRY or LIVE.
 */
package `fun`.harshit.keelflow.engine

enum class RunMode {
    DRY,

    LIVE,
}
