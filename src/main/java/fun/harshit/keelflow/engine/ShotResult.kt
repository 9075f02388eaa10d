/*
 * Bundles optional bytes, an optional etag and a notModified flag.
 */
package `fun`.harshit.keelflow.engine

class ShotResult(
    val bytes: ByteArray?,
    val etag: String?,
    val notModified: Boolean,
)
