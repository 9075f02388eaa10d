// Stand-in for LocalContext / LocalView of androidx.compose.ui:ui's Android artifact (Google's AAR,
// which no registry here serves; the desktop ui jar has neither). setContent provides both.
package androidx.compose.ui.platform

import android.content.Context
import android.view.View
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }

val LocalView = staticCompositionLocalOf<View> { error("CompositionLocal LocalView not present") }
