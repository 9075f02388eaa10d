package `fun`.harshit.keelflow.engine

/** Persists a cursor between runs. */
interface CursorStore {
    /**
     * Null is a valid value meaning no cursor is held.
     */
    var cursor: String?
}
