package `fun`.harshit.keelflow.engine

/** Browser status: the kill flag, an active count and a note. */
data class BrowserStatus(val killed: Boolean = false, val active: Int = 0, val note: String = "")
