// Stand-in for androidx.activity:activity-compose (Google's AAR, which no registry here serves):
// setContent hosts the composition in an ImageComposeScene the size of the device's display, and
// rememberLauncherForActivityResult launches through the ComponentActivity. Called members only.
package androidx.activity.compose

import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.Dispatchers

/** Sets [content] as the activity's UI; the activity's `scene` renders it and takes its input. */
fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    scene?.close()
    val view = FrameLayout(this)
    setContentView(view)
    val dm = resources.displayMetrics
    // Effects and coroutines of the composition run on the main looper, as on a device.
    scene = ImageComposeScene(dm.widthPixels, dm.heightPixels, Density(dm.density, resources.configuration.fontScale), Dispatchers.Main) {
        CompositionLocalProvider(LocalContext provides this, LocalView provides view, content = content)
    }
}

class ManagedActivityResultLauncher<I, O> internal constructor(
    private val activity: ComponentActivity,
    private val contract: ActivityResultContract<I, O>,
    private val onResult: (O) -> Unit,
) {
    fun launch(input: I) {
        activity.launchForResult(contract.createIntent(activity, input)) { code, data -> onResult(contract.parseResult(code, data)) }
    }
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val activity = LocalContext.current as ComponentActivity
    val current by rememberUpdatedState(onResult)
    return remember(activity, contract) { ManagedActivityResultLauncher(activity, contract) { current(it) } }
}
