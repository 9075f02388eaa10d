package `fun`.harshit.keelflow.engine

/** A named variable with the time it was last updated. */
data class BackupVar(val name: String, val value: String, val updated: Long)
