/*
 * Composable lambda with three bodies. Mode 0 places a placeholder text before the body inside a
 * box. Mode 1 draws an icon button whose click lambda is kept across recompositions. Other modes
 * emit a top-padded column of content followed by an optional caption. What text and content hold
 * depends on the mode, and each branch casts them, so the stored types must fit the mode.
 */
package app.ui

import E.K1_2

/** Composable lambda; [mode] selects which content is emitted. */
class SlotContent(
    val text: Any?,
    val mode: Int,
    val content: Any?,
) : O1.f_2 {

    /**
     * Builds the caption form used by the default branch: text becomes the caption and content
     * becomes the column content.
     */
    constructor(text: String?, content: O1.f_2?) : this(text, 2, content)

    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any {
        when (mode) {
            0 -> {
                val body = o as O1.e_2
                val composer = o1 as H.m_2
                val composerImpl = composer as H.q_2
                val changedValue = (o2 as Number).toInt()
                // When the bits valued 2 and 4 of the incoming value are both clear, one of them
                // is added from h(body): 4 if it returns true, else 2. Example: 0 becomes 4 or 2,
                // while 18 stays 18, and since 18 and 0x13 is 18, the skip test below may apply.
                val changed = if ((changedValue and 6) == 0) {
                    changedValue or if (composerImpl.h(body)) 4 else 2
                } else {
                    changedValue
                }
                if ((changed and 0x13) == 18 && composerImpl.A()) {
                    composerImpl.O()
                } else {
                    val alignment = T.b_2.e
                    val modifier = T.p_2.Companion
                    val measurePolicy = s.n_2.e(alignment, false)
                    val compoundKey = composerImpl.P_3
                    val localMap = composerImpl.m()
                    val materialized = T.a_2.d(composer, modifier)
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
                    // In this mode text is the label being tested and content is the placeholder
                    // string, so both must be Strings.
                    composerImpl.U(667518699)
                    // The placeholder text is only shown while the label is empty
                    if ((text as String).isEmpty()) {
                        val style = CommonUi.typography().bodyStyle
                        val color = AppTheme.current().contentColor
                        K1_2.b(
                            content as String, null, color, 0L, null, null, null, 0L, null, null, 0L, 2, false, 1, 0,
                            null, style, composer, 0, 3120, 55290,
                        )
                    }
                    composerImpl.p(false)
                    // The body is invoked after the placeholder, so it follows the placeholder in
                    // the box; only the 0xe bits of changed are passed on, so 22 becomes 6.
                    body.invoke(composer, changed and 0xe)
                    composerImpl.p(true)
                }
                return Unit
            }
            1 -> {
                val composer = o1 as H.m_2
                val composerImpl = composer as H.q_2
                composerImpl.U(2062874009)
                val onSelect = text as O1.c_2
                val selectChanged = composerImpl.f(onSelect)
                val item = content as Y.j_2
                // The click lambda is rebuilt when f(onSelect) or h(item) returns true, or when
                // J() returns the H.l_2.b sentinel; otherwise the stored one is reused.
                val invalid = selectChanged or composerImpl.h(item)
                var remembered = composerImpl.J()
                if (invalid || remembered === H.l_2.b) {
                    remembered = kotlinx.serialization.b_2(onSelect, 5, item)
                    composerImpl.d0(remembered)
                }
                val onClick = remembered as O1.a_2
                composerImpl.p(false)
                // The remembered lambda is the only click handler given to iconButton.
                CommonUi.iconButton(onClick, null, false, false, 0L, composerImpl, 6)
                return Unit
            }
            else -> {
                val composer = o1 as H.m_2
                val modifierCompanion = T.p_2.Companion
                // Top padding is read from Dimens.topPadding() on each call, and the caption below
                // gets the same padding, so the gap above the content matches the gap between
                // content and caption.
                val columnModifier = androidx.compose.foundation.layout.b_2.i(
                    modifierCompanion, 0.0f, Dimens.topPadding(), 0.0f, 0.0f, 13,
                )
                val arrangement = s.j_2.c
                val measurePolicy = s.t_2.a(arrangement, T.b_2.n, composer, 0)
                val composerImpl = composer as H.q_2
                val compoundKey = composerImpl.P_3
                val localMap = composerImpl.m()
                val materialized = T.a_2.d(composer, columnModifier)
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
                val columnScope = s.x_2.a
                (content as O1.f_2).invoke(columnScope, composer, 6)
                // The caption section is bracketed by U(-432778708) and p(false) even when caption
                // is null; p(true) then ends the column node.
                composerImpl.U(-432778708)
                val caption = text as String?
                if (caption != null) {
                    val captionModifier = androidx.compose.foundation.layout.b_2.i(
                        modifierCompanion, 0.0f, Dimens.topPadding(), 0.0f, 0.0f, 13,
                    )
                    val style = CommonUi.typography().captionStyle
                    K1_2.b(
                        caption, captionModifier, AppTheme.current().contentColor, 0L, null, null, null, 0L, null, null,
                        0L, 0, false, 0, 0, null, style, composer, 0, 0, 65528,
                    )
                }
                composerImpl.p(false)
                composerImpl.p(true)
                return Unit
            }
        }
    }
}
