/*
 * Holds two layer lambdas selected by classId. The constructor taking a press state sets classId
 * 0, which computes a press scale and fade from an animated press value. The constructor taking
 * ThemeTokens sets classId 1, which draws an optional background layer, a surface color at the
 * given alpha and an optional gloss brush. PressableLambda builds the first kind and
 * BorderedSurfaceLambda builds the second.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class GraphicsLayerLambda implements Function1 {
    // Selects which of the lambda bodies below runs
    public final int classId;
    public final boolean enabled;
    /**
     * Holds the press scale target in branch 0 and the surface color alpha in branch 1.
     */
    public final float scaleDownAmount;
    // Press state for classId 0, theme tokens for the other lambda
    public final Object style;

    public GraphicsLayerLambda(boolean z, ThemeTokens tokens, float f) {
        this.classId = 1;
        this.enabled = z;
        this.style = tokens;
        this.scaleDownAmount = f;
    }

    public GraphicsLayerLambda(boolean z, float f, H.f1_2 pressed) {
        this.classId = 0;
        this.enabled = z;
        this.scaleDownAmount = f;
        this.style = pressed;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0: {
                a0.m0_2 layer = (a0.m0_2) obj;
                boolean z = this.enabled;
                H.f1_2 pressed = (H.f1_2) this.style;
                float f = this.scaleDownAmount;
                // When the flag is true the scale stays at 1. Otherwise, for example, f 0.95 with
                // a press value of 1 gives 0.95, and a press value of 0.5 gives 0.975.
                float scale = z ? 1.0f : 1.0f - ((1.0f - f) * ((Number) pressed.getValue()).floatValue());
                layer.f(scale);
                layer.g(scale);
                // This value ignores the flag: a press value of 1 gives 0.85 and a value of 0
                // gives 1.
                layer.a(1.0f - (0.15f * ((Number) pressed.getValue()).floatValue()));
                return Unit.INSTANCE;
            }
            default: {
                c0.f_2 drawScope = (c0.f_2) obj;
                ThemeTokens tokens = (ThemeTokens) this.style;
                boolean z2 = this.enabled;
                float f2 = this.scaleDownAmount;
                // The backgroundColor layer uses alpha 0.4 in a dark theme and 0.25 otherwise.
                // BorderedSurfaceLambda passes false here, so it skips this layer.
                if (z2) {
                    c0.f_2.E(0.0f, 126, a0.B.b(ThemeStore.current().backgroundColor, tokens.isDark ? 0.4f : 0.25f), 0L, drawScope);
                }
                c0.f_2.E(0.0f, 126, a0.B.b(ThemeStore.current().surfaceColor, f2), 0L, drawScope);
                if (tokens.glossEnabled) {
                    a0.s_2 companion = a0.t_2.Companion;
                    c0.f_2.l0(drawScope, a0.s_2.c(companion, C1.s_2.k0(new a0.B[]{new a0.B(a0.B.b(a0.B.c, 0.1f)), new a0.B(a0.B.f)})), 0L, 0L, 0.0f, null, 126);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
