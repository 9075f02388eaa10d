/*
 * Composable content lambda whose mode picks one of three bodies. Mode 0 calls label with
 * slotContent. Mode 1 draws a Ghost-style text button, with label as its text and slotContent as
 * its click callback. Any other mode emits a column node that holds an optional label line
 * followed by slotContent. Each branch casts label and slotContent to the types its mode expects,
 * so a value of the wrong type throws ClassCastException.
 */
package app.ui

import E.K1_2

class ComposeContentLambda(
    val label: Any?,
    val mode: Int,
    val slotContent: Any?,
) : O1.e_2 {
    override fun invoke(o: Any?, o1: Any?): Any {
        val composer = o as H.m_2
        // Skip check: for o1 = 6, 6 and 3 gives 2, so when composerImpl.A() is true the body is
        // not run and O() is called instead; for o1 = 7 the result is 3, so the body always runs.
        if (((o1 as Number).toInt() and 3) == 2) {
            val composerImpl = composer as H.q_2
            if (composerImpl.A()) {
                composerImpl.O()
                return Unit
            }
        }
        when (mode) {
            0 -> {
                (label as P.b_2).invoke(slotContent as s.s_2, composer, 0)
                return Unit
            }
            1 -> {
                val style = ButtonStyle.Ghost
                CommonUi.textButton(
                    label as String, slotContent as O1.a_2, null, style, null, false, null, null, composer, 3072, 244,
                )
                return Unit
            }
            else -> {
                val arrangement = s.j_2.g(Dimens.spacing())
                val modifier = T.p_2.Companion
                val measurePolicy = s.t_2.a(arrangement, T.b_2.n, composer, 0)
                val composerImpl = composer as H.q_2
                val compoundKey = composerImpl.P_3
                val localMap = composerImpl.m()
                val materialized = T.a_2.d(composer, modifier)
                val nodeFactory = r0.j_2.b
                composerImpl.X()
                // The node is built through nodeFactory only when O is true; otherwise g0() is
                // called, and the setters below run in both cases.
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
                val columnScope = s.x_2.a
                // Each U(key) here is paired with a p(false), so the optional label keeps its own
                // section whether or not it is drawn; the closing p(true) pairs with X().
                composerImpl.U(503973163)
                val text = label as String?
                if (text != null) {
                    val textStyles = AppTheme.current().textStyles
                    K1_2.b(
                        text, null, AppTheme.current().contentColor, 0L, null, null, null, 0L, null, null, 0L, 0,
                        false, 0, 0, null, textStyles.labelStyle, composer, 0, 0, 65530,
                    )
                }
                composerImpl.p(false)
                composerImpl.U(503976053)
                val slot = slotContent as O1.f_2?
                slot?.invoke(columnScope, composer, 6)
                composerImpl.p(false)
                composerImpl.p(true)
                return Unit
            }
        }
    }
}
