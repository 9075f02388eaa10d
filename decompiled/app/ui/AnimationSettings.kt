package app.ui

import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings

/**
 * Central animation utilities that honor Android's animation scale settings.
 * 
 * When the user sets animation scale to 0x in Developer Options, these utilities
 * ensure all UI animations become instant.
 */
object AnimationSettings {

    @JvmField
    val appContext: Context? = CommonUi.appContext

    // Cache for the animation scale - 0 means animations are disabled
    @JvmField
    val animatorDurationScale: H.l0_2 = H.d_2.F(getAnimatorDurationScale())

    @JvmField
    val powerSaveModeState: H.s0_2 = H.d_2.H(isPowerSaveModeEnabled(), H.a0_2.g)

    /**
     * Returns true if animations should be disabled (animator_duration_scale == 0).
     */
    @JvmStatic
    fun isAnimationDisabled(): Boolean {
        // The comparison is exact: a scale of 0.5 still counts as enabled.
        return animatorDurationScale.h() == 0f
    }

    @JvmStatic
    fun isPowerSaveModeEnabled(): Boolean {
        return runCatching {
            // runCatching turns a null appContext, which makes !! throw, into false.
            appContext!!.getSystemService(PowerManager::class.java).isPowerSaveMode
        }.getOrDefault(false)
    }

    @JvmStatic
    fun getAnimatorDurationScale(): Float {
        return runCatching {
            Settings.Global.getFloat(
                appContext!!.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1.0f
            )
        }.getOrDefault(1.0f)
    }
    
    // Register content observer and power save receiver to detect changes at runtime
    init {
        // Without a context nothing is registered, and both cached values keep their first
        // reading.
        if (appContext != null) {
            // A failure in the observer registration also skips the power-save receiver, since
            // both run inside one runCatching.
            runCatching {
                appContext.contentResolver.registerContentObserver(
                    Settings.Global.getUriFor(Settings.Global.ANIMATOR_DURATION_SCALE),
                    false,
                    SettingsObserver(Handler(Looper.getMainLooper()))
                )
                Q1.a_2.V(
                    appContext,
                    ThemeChangeReceiver(),
                    IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
                )
            }
        }
    }
}
