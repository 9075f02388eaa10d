/*
 * Value pair of a URL and its expiresAt time as a Long.
 */
package `fun`.harshit.keelflow.engine

data class Takeover(val url: String, val expiresAt: Long)
