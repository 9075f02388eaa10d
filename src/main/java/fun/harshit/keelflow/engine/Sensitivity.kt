/*
 * Declares three levels, SAFE, NORMAL and SENSITIVE, in that order.
 */
package `fun`.harshit.keelflow.engine

enum class Sensitivity {
    SAFE,
    NORMAL,
    SENSITIVE,
}
