/*
 * Holds three shared lambdas distinguished by classId. Instance 0 draws nothing and only calls
 * composer.O() when bit 16 of its flags is set, bit 1 is clear and A() is true. Instance 1 renders
 * either a clarity placeholder or an E.l1_2 indicator in theme colors. Instance 2 keeps one
 * progress value per composition and runs a RevealEffect against it. That same progress is handed
 * to a GatewayDispatch graphics-layer lambda on the modifier.
 */
package app.ui;

import fun.harshit.keelflow.providers.GatewayDispatch;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ThemedLambda implements Function3 {
    /**
     * The three instances map to classId 0, 1 and 2; StyleLambdas and StyleLambda wrap the first
     * two.
     */
    public static final ThemedLambda contentLambda = new ThemedLambda(0);
    public static final ThemedLambda indicatorLambda = new ThemedLambda(1);
    public static final ThemedLambda iconLambda = new ThemedLambda(2);
    // Selects which of the lambda bodies below runs
    public final int classId;

    public ThemedLambda(int classId) {
        this.classId = classId;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        Unit unit = Unit.INSTANCE;
        switch (this.classId) {
            case 0: {
                s.l0_2 scope = (s.l0_2) p1;
                H.q_2 composer = (H.q_2) ((H.m_2) p2);
                // Example: flags 16 give 16 and call O() if A() is true, while flags 17 give 17
                // and do nothing.
                if ((((Number) p3).intValue() & 17) == 16 && composer.A()) {
                    composer.O();
                }
                return unit;
            }
            case 1: {
                // The first argument must be null; any other value throws ClassCastException.
                if (p1 != null) {
                    throw new ClassCastException();
                }
                H.q_2 composer = (H.q_2) ((H.m_2) p2);
                int flags = ((Number) p3).intValue();
                // When neither bit 2 nor bit 4 is set, one of them is added depending on
                // composer.f(null). For example, flags 0 become 4 or 2.
                if ((flags & 6) == 0) {
                    flags |= composer.f(null) ? 4 : 2;
                }
                // The indicator is composed unless the masked flags equal 18 and A() is true.
                // Example: flags 2 give 2 and compose, while flags 18 give 18 and call O() when
                // A() is true.
                if ((flags & 19) != 18 || !composer.A()) {
                    if (MoreOptionsButtons.isClarityModeWithoutLabel()) {
                        composer.U(-2033503902);
                        ComposeWidgetsKt.Placeholder(composer, flags & 14);
                        composer.p(false);
                    } else {
                        composer.U(1385925370);
                        v.d_2 shape = TextStyleKt.defaultShape();
                        long j = ThemeStore.current().surfaceColor;
                        long j2 = ThemeStore.current().mutedColor;
                        long j3 = ThemeStore.current().accentColor;
                        // Only bits 2, 4 and 8 of the flags are forwarded, by masking with 14, and
                        // the same masking is used for the placeholder call.
                        E.l1_2.a(androidx.compose.foundation.layout.b_2.f(T.p_2.Companion, IndicatorDimens.size()), shape, j, j2, j3, composer, flags & 14, 388);
                        composer.p(false);
                    }
                } else {
                    composer.O();
                }
                return unit;
            }
            default: {
                T.p_2 modifier = (T.p_2) p1;
                H.q_2 composer = (H.q_2) ((H.m_2) p2);
                ((Number) p3).intValue();
                composer.U(-495502286);
                composer.U(299425734);
                Object remembered = composer.J();
                H.m_2.Companion.getClass();
                H.a0_2 empty = H.l_2.b;
                // The progress value is created only when J() returns the empty marker. It starts
                // at 1 when animations are disabled and at 0 otherwise, and it is not rebuilt when
                // that setting later changes.
                if (remembered == empty) {
                    n.x_2 easing = MotionDefaults.easing;
                    remembered = n.e_2.a(AnimationSettings.isAnimationDisabled() ? 1.0f : 0.0f);
                    composer.d0(remembered);
                }
                n.d_2 progress = (n.d_2) remembered;
                composer.p(false);
                composer.U(299428429);
                boolean changed = composer.h(progress);
                Object effect = composer.J();
                // The effect lambda is rebuilt whenever the check on the progress object returns
                // true, and the new one is then passed to H.d_2.e with Unit as its key.
                if (changed || effect == empty) {
                    effect = new RevealEffect(progress, null);
                    composer.d0(effect);
                }
                Function2 function2 = (Function2) effect;
                composer.p(false);
                H.d_2.e(composer, function2, unit);
                composer.U(299431333);
                boolean changed2 = composer.h(progress);
                Object layer = composer.J();
                if (changed2 || layer == empty) {
                    // The graphics layer lambda reads the same progress object that RevealEffect
                    // receives, so both are bound to one value.
                    layer = new GatewayDispatch(8, progress);
                    composer.d0(layer);
                }
                Function1 function1 = (Function1) layer;
                composer.p(false);
                T.p_2 result = androidx.compose.ui.graphics.a_2.a(modifier, function1);
                composer.p(false);
                return result;
            }
        }
    }
}
