// Stand-in for AndroidView of androidx.compose.ui:ui's Android artifact (Google's AAR, which no
// registry here serves). The View is made once by its factory and joined to the activity's view
// (LocalView) so that it lives in the window; the scene cannot draw it, so its place shows its class name.
package androidx.compose.ui.viewinterop

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

@Composable
fun <T : View> AndroidView(
    factory: (Context) -> T,
    modifier: Modifier = Modifier,
    onRelease: (T) -> Unit = {},
    update: (T) -> Unit = {},
) {
    val context = LocalContext.current
    val host = LocalView.current as? ViewGroup
    val view = remember { factory(context) }
    SideEffect { update(view) }
    DisposableEffect(view) {
        host?.addView(view)
        onDispose {
            host?.removeView(view)
            onRelease(view)
        }
    }
    Box(modifier) { BasicText(view.javaClass.simpleName) }
}
