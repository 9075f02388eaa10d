package `fun`.harshit.keelflow.ui

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver

/** Detaches the lifecycle observer when the JobDetail leaves composition. */
class ObserverDisposable(
    private val act: ComponentActivity?,
    private val obs: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // With a null activity there is no lifecycle to detach from, so this does nothing.
        act?.lifecycle?.removeObserver(obs)
    }
}
