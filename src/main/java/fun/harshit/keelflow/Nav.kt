/*
 * Holds route in Compose snapshot state, so composables reading it recompose when a link changes
 * it.
 */
package `fun`.harshit.keelflow

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The current in-app route (null when unset); MainActivity sets it from `keelflow://` deep links.
 */
object Nav {
  var route: String? by mutableStateOf(null)
}
