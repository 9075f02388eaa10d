package `fun`.harshit.keelflow.ui

/** Translate a thrown exception, using the shared friendly wording. */
internal fun friendlyError(e: Exception): String = friendly(e)
