package `fun`.harshit.keelflow.sync

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Set diff between two keyed entity maps, emitting upsert records for keys that changed or
 * appeared and tombstones for keys that left. Content-versioned, so re-running over unchanged
 * state emits nothing.
 */
object SyncDiff {

    /** Diff a current entity map against the previous snapshot: changed/new keys get an upsert of
     *  the entity object; keys that left get a tombstone. */
    fun diff(old: Map<String, JsonObject>, new: Map<String, JsonObject>,
             upKind: String, delKind: String, ts: Long): List<SyncRec> {
        val out = ArrayList<SyncRec>()
        for ((key, entity) in new) {
            // Hashing the string form means the same content with a different key order counts as
            // changed.
            val version = SyncKeys.contentVersion(entity.toString())
            if (old[key]?.let { SyncKeys.contentVersion(it.toString()) } == version) continue
            out.add(SyncRec(upKind, key, version, ts, entity))
        }
        for (key in old.keys) {
            if (key in new) continue
            // Every tombstone from one call shares the version derived from ts.
            out.add(SyncRec(delKind, key, SyncKeys.tombstoneVersion(ts), ts,
                buildJsonObject { put("id", key) }, "delete"))
        }
        return out
    }

    /** Flatten a state object into keyed entities: an array whose rows are all objects with a
     *  string `id` becomes one `<field>:<id>` entity per row, tagged with `field`; any other field
     *  becomes one `{field, value}` entity keyed by the field name. */
    fun entities(state: JsonObject): Map<String, JsonObject> {
        val out = LinkedHashMap<String, JsonObject>()
        for ((field, value) in state) {
            // all{} is true on an empty array, so an empty array yields no entities and its old
            // rows get tombstones; one row without a string id makes the whole array a single
            // entity.
            if (value is JsonArray && value.all { it is JsonObject && (it["id"] as? JsonPrimitive)?.isString == true }) {
                for (row in value) {
                    val obj = row as JsonObject
                    val id = (obj["id"] as JsonPrimitive).content
                    // A later row with a duplicate id replaces the earlier one; an existing field
                    // key in the row is overwritten.
                    out["$field:$id"] = JsonObject(obj + ("field" to JsonPrimitive(field)))
                }
            } else out[field] = buildJsonObject { put("field", field); put("value", value) }
        }
        return out
    }
}
