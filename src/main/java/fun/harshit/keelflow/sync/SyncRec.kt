package `fun`.harshit.keelflow.sync

import kotlinx.serialization.json.JsonObject

/** One outbound sync row. */
data class SyncRec(
    val kind: String,
    val id: String,
    val version: String,        // tombstones use "d<epochMs>"
    val ts: Long,
    val payload: JsonObject,    // redacted at build time
    val op: String = "upsert", // "upsert" | "delete"
    /** When non-null (together with [row]), the payload also gets a generic `upsert` {table,row}
     *  envelope next to the top-level keys. Null = top-level keys only. */
    val table: String? = null,
    val row: JsonObject? = null,
)
