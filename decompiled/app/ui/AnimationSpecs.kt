package app.ui

/**
 * Animation spec helpers that respect system animation settings.
 */
object AnimationSpecs {

    /**
     * Easing curve used by [tweenSpec].
     * - Values: (0.2, 0.0, 0.0, 1.0)
     */
    @JvmField
    val easeOutCurve = n.x_2(0.2f, 0f, 0f, 1f)

    // An unused easing curve, still constructed when the class is loaded
    init {
        n.x_2(0.3f, 0f, 0.8f, 0.15f)
    }

    /**
     * Creates a tween animation spec with custom easing.
     * 
     * @param durationMillis Base duration in milliseconds
     * @return A tween with [easeOutCurve], or a snap if animations are disabled
     */
    @JvmStatic
    fun tweenSpec(durationMillis: Int): n.z_2 {
        // This is checked on every call, so a scale change affects specs built afterwards. Specs
        // that were already created keep their type.
        return if (AnimationSettings.isAnimationDisabled()) {
            n.e_2.h()
        } else {
            n.e_2.j(durationMillis, 0, easeOutCurve, 2)
        }
    }

    /**
     * Creates a spring animation spec with [dampingRatio] and [stiffness],
     * or a snap if animations are disabled.
     */
    @JvmStatic
    fun springSpec(dampingRatio: Float, stiffness: Float): n.C {
        return if (AnimationSettings.isAnimationDisabled()) {
            n.e_2.h()
        } else {
            n.e_2.i(dampingRatio, stiffness, null, 4)
        }
    }

    // === PRE-CONFIGURED SPEC FACTORIES ===
    // Each call reads the current theme state, so theme switches are reflected immediately.

    @JvmStatic
    fun enterSpec(): n.C =
        if (AppTheme.current().settings.animationStyle == "clarity") ClarityMotion.enterSpec() else springSpec(0.85f, 1500f)

    /**
     * Outside the "clarity" style, exit uses 0.9 and 10000f, compared with 0.85 and 1500f for
     * enter. The style is read on each call.
     */
    @JvmStatic
    fun exitSpec(): n.C =
        if (AppTheme.current().settings.animationStyle == "clarity") ClarityMotion.exitSpec() else springSpec(0.9f, 10000f)
}
