// Stands in for androidx.core:core (ContextCompat), an AAR from Google's Maven that no registry here
// serves. Hands on to the Android framework.
package androidx.core.content

import android.content.Context
import android.content.Intent

object ContextCompat {
    /** Starts [intent] as a foreground service (the framework call exists from API 26, the app's minSdk). */
    @JvmStatic
    fun startForegroundService(context: Context, intent: Intent) {
        context.startForegroundService(intent)
    }
}
