package `fun`.harshit.keelflow.ui

import java.util.UUID

/** A short random id for a new flow or step, in the engine's own id form. */
fun newId(): String = UUID.randomUUID().toString().take(8)
