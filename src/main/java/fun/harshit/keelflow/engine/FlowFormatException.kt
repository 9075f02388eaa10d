/*
 * Error carrying a readable message when backup or flow data fails a check.
 */
package `fun`.harshit.keelflow.engine

class FlowFormatException(message: String) : Exception(message)
