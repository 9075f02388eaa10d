/*
 * Builds the modifier for a more-options button during composition by wrapping the caller's
 * modifier with shape and press-scale modifiers and then a click handler. When an overflow action
 * is given, the long-click lambda and the semantics lambda are kept across recompositions and
 * rebuilt only when their inputs change.
 */
package app.ui

import android.view.View
import app.sync.ConstantSupplier

/**
 * Modifier for the "more options" button: clipped to a shape, scaled while pressed and clickable.
 * With an [overflowAction], a long-click action and a matching semantics action are added.
 */
object MoreOptionsButtons {
    @JvmField
    val overflowMenuLocal: H.A_2 = H.A_2(H.a0_2.g, ConstantSupplier(23))

    @JvmStatic
    fun moreOptionsButton(
        modifier: T.p_2,
        interactionSource: r.k_2,
        onClick: O1.a_2,
        enabled: Boolean,
        shape: a0.q0_2,
        indication: y0.j_2?,
        contentDescription: String?,
        pressedScale: Float,
        overflowAction: O1.a_2?,
        overflowDescription: String?,
        composer: H.m_2,
        changed: Int,
    ): T.p_2 {
        val composerImpl = composer as H.q_2
        composerImpl.U(241294091)
        val view = composerImpl.k(s0.e0_2.f) as View
        val scale = j0.f_2.u(j0.f_2.s(pressedScale, 0.98f), 1.0f)
        // Order of the chain: the caller's modifier, then ShapeModifier, then PressScaleModifier,
        // then X.d_2.j with the same shape; the click modifiers are appended after all of these.
        val baseModifier = X.d_2.j(
            T.a_2.b(
                T.a_2.b(modifier, ShapeModifier(1, shape)),
                PressScaleModifier(interactionSource, enabled, scale),
            ),
            shape,
        )
        val result: T.p_2
        if (overflowAction == null) {
            result = androidx.compose.foundation.a_2.b(
                baseModifier, interactionSource, null, enabled, contentDescription, indication, onClick,
            )
        } else {
            // One label serves as both the long-click label and the semantics label, so the two
            // always change together.
            val overflowLabel = overflowDescription ?: "More options"
            composerImpl.U(-868519841)
            val viewChanged = composerImpl.h(view)
            // Worked bits: if changed holds 0x4000000 under mask 0xe000000, actionBits is
            // 0x2000000, which is not above 67108864, but the second test matches, so the lambda
            // is rebuilt; if changed holds 0 there, actionBits is 0x6000000 and the result of
            // f(overflowAction) decides.
            val actionBits = (changed and 0xe000000) xor 0x6000000
            val longClickInvalid = viewChanged or
                (actionBits > 67108864 && composerImpl.f(overflowAction) || (changed and 0x6000000) == 67108864)
            var longClick = composerImpl.J()
            val empty = H.l_2.b
            // The object from J() is reused unless an input changed or it is the H.l_2.b sentinel.
            if (longClickInvalid || longClick === empty) {
                longClick = OverflowLongClick(view, overflowAction, 2)
                composerImpl.d0(longClick)
            }
            val onLongClick = longClick as O1.a_2
            composerImpl.p(false)
            val clickable = androidx.compose.foundation.a_2.d(
                baseModifier, interactionSource, null, enabled, contentDescription, indication, overflowLabel,
                onLongClick, onClick,
            )
            composerImpl.U(-868517400)
            // Unlike the long-click check, this one tracks the label rather than the view.
            val semanticsInvalid = composerImpl.f(overflowLabel) or
                (actionBits > 67108864 && composerImpl.f(overflowAction) || (changed and 0x6000000) == 67108864)
            var semantics = composerImpl.J()
            if (semanticsInvalid || semantics === empty) {
                semantics = OverflowSemantics(overflowLabel, overflowAction, 0)
                composerImpl.d0(semantics)
            }
            val properties = semantics as O1.c_2
            composerImpl.p(false)
            result = y0.o_2.a(clickable, false, properties)
        }
        // Closes the U(241294091) opened at the start; both branches reach it.
        composerImpl.p(false)
        return result
    }

    /**
     * True when the button style is "clarity" and labels are not shown.
     */
    @JvmStatic
    fun isClarityModeWithoutLabel(): Boolean {
        val settings = AppTheme.current().settings
        return settings.buttonStyle == "clarity" && !settings.showLabels
    }
}
