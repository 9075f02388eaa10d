/*
 * Emits a box that fills its space on top of the given modifier and draws content inside it. It
 * then places the bottom overlay for resource, aligned by T.b_2.i and lifted by bottomPadding. The
 * overlay is emitted after content, so it comes after the content in the box's child order.
 */
package app.ui

import androidx.compose.foundation.layout.FillElement

class PaddedContentLambda(
    val modifier: T.p_2,
    val content: O1.e_2,
    val resource: E.j1_2,
    val bottomPadding: Float,
) : O1.e_2 {
    override fun invoke(o: Any?, o1: Any?): Any {
        val composer = o as H.m_2
        // When the low two bits of o1 equal 2 and A() is true, the box is not emitted and only O()
        // runs.
        if (((o1 as Number).toInt() and 3) == 2 && (composer as H.q_2).A()) {
            (composer as H.q_2).O()
        } else {
            val fill: FillElement = androidx.compose.foundation.layout.c_2.c
            val boxModifier = modifier.h(fill)
            val measurePolicy = s.n_2.e(T.b_2.b, false)
            val composerImpl = composer as H.q_2
            val compoundKey = composerImpl.P_3
            val localMap = composerImpl.m()
            val materialized = T.a_2.d(composer, boxModifier)
            val nodeFactory = r0.j_2.b
            composerImpl.X()
            if (composerImpl.O) {
                composerImpl.l(nodeFactory)
            } else {
                composerImpl.g0()
            }
            H.d_2.O(composer, r0.j_2.f, measurePolicy)
            H.d_2.O(composer, r0.j_2.e, localMap)
            val setCompoundKey = r0.j_2.g
            if (composerImpl.O || composerImpl.J() != compoundKey) {
                A.o_2.r(compoundKey, composerImpl, compoundKey, setCompoundKey)
            }
            H.d_2.O(composer, r0.j_2.d, materialized)
            val boxScope = androidx.compose.foundation.layout.a_2.a
            content.invoke(composer, 0)
            // Of the four padding values passed, only the bottom one is non-zero.
            val overlayModifier = androidx.compose.foundation.layout.b_2.i(
                T.a_2.b(boxScope.a(T.p_2.Companion, T.b_2.i), s.O_2(3, 4)),
                0.0f, 0.0f, 0.0f, bottomPadding, 7,
            )
            CommonUi.bottomOverlay(resource, overlayModifier, composer, 6)
            composerImpl.p(true)
        }
        return Unit
    }
}
