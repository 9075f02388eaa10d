package `fun`.harshit.keelflow.runtime

import `fun`.harshit.keelflow.engine.CursorStore

/** Keeps the server cursor in the database's key-value store. */
internal object DbCursor : CursorStore {
    override var cursor: String?
        get() = Rt.db.kvGet("server_cursor")
        set(v) {
            // Nothing is cached here: every read and write goes to the key-value store.
            Rt.db.kvPut("server_cursor", v)
        }
}
