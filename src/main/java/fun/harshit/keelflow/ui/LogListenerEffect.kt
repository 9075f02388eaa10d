/*
 * Returns dispose cleanup that removes listener from Rt.logListeners; nothing here adds it.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import `fun`.harshit.keelflow.runtime.Rt

internal fun DisposableEffectScope.LogListenerEffect(
    listener: () -> Unit
): DisposableEffectResult = onDispose {
    Rt.logListeners.remove(listener)
}
