/*
 * Stores and reads back a cursor key for each named source.
 */
package `fun`.harshit.keelflow.sync

interface SyncProgress {
    fun cursor(source: String): String
    fun setCursor(source: String, key: String)
}
