/*
 * Supplies animation specs and the current font scale. The four factories each check
 * AnimationSettings.isAnimationDisabled() first and, when it is true, return n.e_2.h() instead of
 * their spring or tween, so that one setting switches all of them at once. easing and motionScheme
 * are built once during static initialization.
 */
package app.ui;

import android.content.res.Configuration;

public abstract class MotionKt {
    public static final n.x_2 easing = new n.x_2(0.25F, 0.1F, 0.25F, 1.0F);
    public static final H.A_2 motionScheme = new H.A_2(H.a0_2.g, new A1.k_2(24));

    /**
     * Reads Configuration.fontScale from the value composer2.k returns for s0.e0_2.a, between a U
     * and p(false) pair, so the composer passed in must be an H.q_2.
     */
    public static final float currentFontScale(H.m_2 composer) {
        H.q_2 composer2 = (H.q_2) composer;
        composer2.U(1777982177);
        float fontScale = ((Configuration) composer2.k(s0.e0_2.a)).fontScale;
        composer2.p(false);
        return fontScale;
    }

    public static final n.C fastSpring() {
        n.x_2 curve = AnimationSpecs.easeOutCurve;
        return AnimationSettings.isAnimationDisabled() ? n.e_2.h() : n.e_2.i(1f, 1500f, null, 4);
    }

    public static final n.z_2 shortTween() {
        n.x_2 curve = AnimationSpecs.easeOutCurve;
        // Unlike standardTween, which passes 200 with MotionKt.easing, this passes 120 with n.B.c.
        return AnimationSettings.isAnimationDisabled() ? n.e_2.h() : n.e_2.j(120, 0, n.B.c, 2);
    }

    public static final n.C slowSpring() {
        n.x_2 curve = AnimationSpecs.easeOutCurve;
        return AnimationSettings.isAnimationDisabled() ? n.e_2.h() : n.e_2.i(0.85f, 440f, null, 4);
    }

    public static final n.z_2 standardTween() {
        n.x_2 curve = AnimationSpecs.easeOutCurve;
        return AnimationSettings.isAnimationDisabled() ? n.e_2.h() : n.e_2.j(200, 0, MotionKt.easing, 2);
    }
}
