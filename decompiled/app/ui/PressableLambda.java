/*
 * Turns a modifier into a press-responsive one. It picks a target of 1 when the state read from
 * the interaction source is true and the window is focused, and 0 otherwise, then passes that
 * target to n.h_2.b with pressSpec. The resulting value feeds a cached GraphicsLayerLambda in its
 * classId 0 mode, which scales and fades the layer.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class PressableLambda implements Function3 {
    public final r.k_2 interactionSource;
    public final boolean windowFocused;
    public final float pressedScale;

    public PressableLambda(r.k_2 interactionSource, boolean z, float f) {
        this.interactionSource = interactionSource;
        this.windowFocused = z;
        this.pressedScale = f;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        T.p_2 modifier = (T.p_2) p1;
        H.q_2 composer = (H.q_2) ((H.m_2) p2);
        ((Number) p3).intValue();
        composer.U(424463256);
        float f = 1.0f;
        // Both conditions are needed: if either the interaction state or windowFocused is false,
        // the target is 0.
        if (!((Boolean) X.d_2.l(this.interactionSource, composer, 0).getValue()).booleanValue() || !this.windowFocused) {
            f = 0.0f;
        }
        n.x_2 easing = MotionDefaults.easing;
        H.f1_2 pressed = n.h_2.b(f, MotionKt.pressSpec(), "ds-cl-press", composer, 3072, 20);
        // Scaling is skipped when animations are off, power saving is on or motion is scaled to zero
        boolean z = AnimationSettings.isAnimationDisabled() || ((Boolean) AnimationSettings.powerSaveModeState.getValue()).booleanValue() || ThemeStore.current().motion.durationScale <= 0.0f;
        composer.U(1557783639);
        // The layer lambda is rebuilt when any check on the flag, pressedScale or the animated
        // value returns true. Example: pressedScale 0.96 with a value of 1 and the flag false
        // scales the layer to 0.96.
        boolean changed = composer.g(z) | composer.c(this.pressedScale) | composer.f(pressed);
        Object remembered = composer.J();
        if (changed || remembered == H.l_2.b) {
            float f2 = this.pressedScale;
            remembered = new GraphicsLayerLambda(z, f2, pressed);
            composer.d0(remembered);
        }
        composer.p(false);
        T.p_2 result = androidx.compose.ui.graphics.a_2.a(modifier, (Function1) remembered);
        composer.p(false);
        return result;
    }
}
