/*
 * Builds the modifier for a bordered surface as a three-argument lambda that takes a modifier, a
 * composer and an int it does not use. Branch 0 fades a highlight color in or out, driven by the
 * state read from an interaction source, and hands the result to a DrawLambdas lambda. The other
 * branch has two paths. In clarity mode it fills the shape with a depth-dependent theme color and
 * may add a hairline border. Otherwise it adds an optional shadow, a GraphicsLayerLambda fill and
 * a styled border. Each lambda it builds is stored through the composer and rebuilt only when a
 * composer check on its inputs returns true or composer.J() returns the empty marker.
 */
package app.ui;

import androidx.compose.foundation.BorderModifierNodeElement;
import androidx.compose.ui.draw.ShadowGraphicsLayerElement;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class BorderedSurfaceLambda implements Function3 {
    // Selects which of the lambda bodies below runs
    public final int classId;
    // Interaction source for classId 0, shape for the other lambda
    public final Object target;
    /**
     * Gates the highlight in branch 0, adds one depth level in clarity mode, and raises the fill
     * alpha to at least 0.85 in the styled path.
     */
    public final boolean comboSelected;

    public BorderedSurfaceLambda(int classId, Object target, boolean comboSelected) {
        this.classId = classId;
        this.target = target;
        this.comboSelected = comboSelected;
    }

    /**
     * p1 is cast to the modifier and p2 to the composer. p3 is cast to Number, but its value is
     * never used.
     */
    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        // Sentinel that each composer.J() result is compared against to decide whether a fresh
        // lambda must be built and passed to d0.
        H.a0_2 empty = H.l_2.b;
        float f = 0.7f;
        boolean selected = this.comboSelected;
        Object obj = this.target;
        // classId 0 runs the hover highlight; any other value runs the surface branch.
        switch (this.classId) {
            case 0: {
                T.p_2 modifier = (T.p_2) p1;
                H.q_2 composer = (H.q_2) ((H.m_2) p2);
                ((Number) p3).intValue();
                // Each U call in this method is closed by a later p(false) in nesting order on
                // every path, so keep them paired when adding or removing a path.
                composer.U(-1303355223);
                H.f1_2 hovered = X.d_2.l((r.k_2) obj, composer, 0);
                // The alpha stays 0.7 only when the state is true and comboSelected holds; if
                // either is false it drops to 0.
                if (!((Boolean) hovered.getValue()).booleanValue() || !selected) {
                    f = 0.0f;
                }
                long j = a0.B.b(ThemeStore.current().highlightColor, f);
                n.x_2 easing = MotionDefaults.easing;
                n.z_2 spec;
                // The spec follows the state alone, not comboSelected. With the state true and
                // comboSelected false, the color heads to alpha 0 using highlightInSpec.
                if (((Boolean) hovered.getValue()).booleanValue()) {
                    spec = MotionKt.highlightInSpec();
                } else {
                    spec = MotionKt.highlightOutSpec();
                }
                H.f1_2 color = m.U_2.a(j, spec, "ds-cl-hi", composer, 384, 8);
                composer.U(-1587520606);
                boolean changed = composer.f(color);
                Object remembered = composer.J();
                // The DrawLambdas instance is reused across calls until the check on the animated
                // color returns true or nothing has been stored yet.
                if (changed || remembered == empty) {
                    remembered = new DrawLambdas(color, 2);
                    composer.d0(remembered);
                }
                composer.p(false);
                T.p_2 result = androidx.compose.ui.draw.a_2.a(modifier, (Function1) remembered);
                composer.p(false);
                return result;
            }
            default: {
                T.p_2 modifier = (T.p_2) p1;
                H.q_2 composer = (H.q_2) ((H.m_2) p2);
                ((Number) p3).intValue();
                composer.U(-424586713);
                composer.U(-2110224097);
                boolean clarity = MoreOptionsButtons.isClarityModeWithoutLabel();
                a0.q0_2 shape = (a0.q0_2) obj;
                T.p_2 result;
                if (clarity) {
                    composer.U(116975965);
                    // Example: a LocalSurfaceDepth of 1 while selected gives 2; 2 while selected
                    // gives 3, which is capped back to 2.
                    int depth = ((Number) composer.k(MotionKt.LocalSurfaceDepth)).intValue() + (selected ? 1 : 0);
                    if (depth > 2) {
                        depth = 2;
                    }
                    boolean dark = ThemeStore.current().isDark;
                    // The level comes from passing the capped depth to j0.f_2.y together with the
                    // bounds 0 and 2, and it selects the fill color below.
                    int level = j0.f_2.y(depth, 0, 2);
                    // Level 0 gives surfaceColor. Level 1 gives highlightColor in a dark theme and
                    // surfaceColor otherwise. Any other level gives a 0.065 a0.k0_2.p mix of
                    // highlight and muted colors when dark, and backgroundColor when light.
                    long fill;
                    if (level != 0) {
                        if (level != 1) {
                            if (dark) {
                                fill = a0.k0_2.p(ThemeStore.current().highlightColor, ThemeStore.current().mutedColor, 0.065F);
                            } else {
                                fill = ThemeStore.current().backgroundColor;
                            }
                        } else if (dark) {
                            fill = ThemeStore.current().highlightColor;
                        } else {
                            fill = ThemeStore.current().surfaceColor;
                        }
                    } else {
                        fill = ThemeStore.current().surfaceColor;
                    }
                    boolean dark2 = ThemeStore.current().isDark;
                    int level2 = j0.f_2.y(depth, 0, 2);
                    // Level 0 gives backgroundColor. Level 1 gives surfaceColor when dark and
                    // backgroundColor when light. Any other level gives highlightColor when dark
                    // and surfaceColor when light. Example: level 1 in a light theme compares
                    // surfaceColor against backgroundColor.
                    long outline;
                    if (level2 != 0) {
                        if (level2 != 1) {
                            if (dark2) {
                                outline = ThemeStore.current().highlightColor;
                            } else {
                                outline = ThemeStore.current().surfaceColor;
                            }
                        } else if (!dark2) {
                            outline = ThemeStore.current().backgroundColor;
                        } else {
                            outline = ThemeStore.current().surfaceColor;
                        }
                    } else {
                        outline = ThemeStore.current().backgroundColor;
                    }
                    // A hairline border keeps the surface visible when it matches its surroundings
                    boolean sameColor = a0.B.c(fill, outline);
                    long border = ThemeStore.current().borderColor;
                    T.p_2 filled = androidx.compose.foundation.a_2.a(X.d_2.j(modifier, shape), fill, a0.k0_2.a_3);
                    T.p_2 borderModifier;
                    // A match adds a zero-width border drawn with a solid a0.s_2 brush in
                    // borderColor; otherwise the plain T.p_2.Companion is combined with the fill.
                    if (sameColor) {
                        a0.s0_2 brush = new a0.s0_2(border);
                        borderModifier = new BorderModifierNodeElement(0.0F, brush, shape);
                    } else {
                        borderModifier = T.p_2.Companion;
                    }
                    result = filled.h(borderModifier);
                    composer.p(false);
                    composer.p(false);
                    composer.p(false);
                } else {
                    composer.p(false);
                    ThemeTokens style = ThemeStore.current();
                    float alpha;
                    // Example: with surfaceAlpha 0.6 a selected surface uses 0.85, while with 0.9
                    // it keeps 0.9.
                    if (selected) {
                        alpha = Math.max(style.surfaceAlpha, 0.85F);
                    } else {
                        alpha = style.surfaceAlpha;
                    }
                    long accent = ThemeStore.current().accentColor;
                    int borderStyle = style.borderStyle;
                    a0.U_2 brush;
                    // borderStyle 1 uses two accent stops at alpha 0.7. Style 2 uses two
                    // borderColor stops. Style 3 uses a0.B.c at alphas 0.28, 0.06 and 0.14. Any
                    // other value uses accent at 0.5, then borderColor, then accent at 0.14.
                    if (borderStyle != 1) {
                        if (borderStyle != 2) {
                            if (borderStyle != 3) {
                                a0.s_2 companion = a0.t_2.Companion;
                                a0.B[] colors = new a0.B[3];
                                colors[0] = new a0.B(a0.B.b(accent, 0.5F));
                                colors[1] = new a0.B(ThemeStore.current().borderColor);
                                colors[2] = new a0.B(a0.B.b(accent, 0.14F));
                                brush = a0.s_2.a(companion, C1.s_2.k0(colors));
                            } else {
                                a0.s_2 companion = a0.t_2.Companion;
                                a0.B[] colors = new a0.B[3];
                                long base = a0.B.c;
                                colors[0] = new a0.B(a0.B.b(base, 0.28F));
                                colors[1] = new a0.B(a0.B.b(base, 0.06F));
                                colors[2] = new a0.B(a0.B.b(base, 0.14F));
                                brush = a0.s_2.a(companion, C1.s_2.k0(colors));
                            }
                        } else {
                            a0.s_2 companion = a0.t_2.Companion;
                            a0.B[] colors = new a0.B[2];
                            colors[0] = new a0.B(ThemeStore.current().borderColor);
                            colors[1] = new a0.B(ThemeStore.current().borderColor);
                            brush = a0.s_2.a(companion, C1.s_2.k0(colors));
                        }
                    } else {
                        a0.s_2 companion = a0.t_2.Companion;
                        a0.B[] colors = new a0.B[2];
                        colors[0] = new a0.B(a0.B.b(accent, 0.7F));
                        colors[1] = new a0.B(a0.B.b(accent, 0.7F));
                        brush = a0.s_2.a(companion, C1.s_2.k0(colors));
                    }
                    // The elevation is fixed at 2, so the compare always passes when shadowEnabled
                    // is set. Ambient and spot colors share one constant, and the element is built
                    // with false as its clip flag.
                    if (style.shadowEnabled) {
                        float elevation = 2;
                        long ambientColor = a0.k0_2.c(857414167);
                        long spotColor = a0.k0_2.c(857414167);
                        if (Float.compare(elevation, 0) > 0) {
                            modifier = modifier.h(new ShadowGraphicsLayerElement(elevation, shape, false, ambientColor, spotColor));
                        }
                    }
                    // The shadow is added to the modifier before this shape step, so it sits ahead
                    // of everything built afterwards in the chain.
                    T.p_2 clipped = X.d_2.j(modifier, shape);
                    composer.U(-2110194181);
                    boolean g = composer.g(false);
                    // The stored GraphicsLayerLambda is rebuilt when the check on style, on alpha
                    // or on the constant false returns true.
                    boolean changed = composer.h(style) | g | composer.c(alpha);
                    Object remembered = composer.J();
                    if (changed || remembered == empty) {
                        // With its flag false, GraphicsLayerLambda runs its drawing body without
                        // the background layer. It paints surfaceColor at this alpha and adds
                        // gloss when glossEnabled is set.
                        remembered = new GraphicsLayerLambda(false, style, alpha);
                        composer.d0(remembered);
                    }
                    composer.p(false);
                    T.p_2 drawn = androidx.compose.ui.draw.a_2.a(clipped, (Function1) remembered);
                    // Dimens.smallPadding is 1, so the styled border is one unit wide.
                    float width = Dimens.smallPadding;
                    result = drawn.h(new BorderModifierNodeElement(width, brush, shape));
                    composer.p(false);
                }
                return result;
            }
        }
    }
}
