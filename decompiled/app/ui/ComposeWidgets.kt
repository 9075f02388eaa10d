/*
 * Design-system composables: chips, buttons, a dialog, list and switch rows, a search field, an
 * expandable section, a bottom sheet, a segmented control and an app bar, all styled from DsTheme
 * colors, Spacing and Dimens tokens and DsWidgets typography. Every function has the same shape.
 * It folds a 3-bit code per parameter into `changed`, tests the combined mask against m2.A() to
 * decide whether the body runs at all, and builds a modifier chain. It then emits each node
 * through the fixed sequence of factory, policy, locals, hash and materialized modifier, and ends
 * by attaching a restart object built from the original arguments. Cached callbacks and semantics
 * blocks are rebuilt only when the slot code of a value they capture becomes 4 or a compared
 * object differs, so they never hold stale captures. ChipRow and Chip are coupled through
 * Interactions.LocalStacked: the row's measure policy writes an overflow state and each chip reads
 * it to switch between inline and stacked layout.
 */
package app.ui

import E.K1_2
import `fun`.harshit.keelflow.engine.StaticSemantics
import `fun`.harshit.keelflow.providers.DescriptionSemantics
import `fun`.harshit.keelflow.sync.StatelessRestart
import android.content.res.Configuration
import android.view.View
import androidx.compose.foundation.layout.FillElement
import androidx.compose.ui.semantics.ClearAndSetSemanticsElement

/**
 * FullWidthDivider passes this as the second argument to c_2.c on the fill element.
 */
val HalfScale: Float = 0.5f

/**
 * Chip with a Dimens.minHeight floor whose label uses the body style; `selected` only changes the
 * label weight. Each parameter owns a 3-bit slot of `changed`, starting at bit 1: text 1-3,
 * onClick 4-6, selected 7-9, color 10-12, modifier 13-15.
 */
fun SelectableChip(text: String, onClick: O1.a_2, selected: Boolean, color: Long, modifier: T.p_2, composer: H.m_2, changed: Int) {
    // Every later call goes through m2, so the composer passed in must be an H.q_2; any other
    // implementation fails this cast with a ClassCastException before anything is drawn.
    val m2 = composer as H.q_2
    m2.W(-1898274782)
    // A slot is filled here only when its low two bits arrive as 0. Otherwise the caller's code is
    // kept. The same holds for every slot below.
    val changed2 = if ((changed and 6) == 0) {
        (if (m2.f(text)) 4 else 2) or changed
    } else changed
    // Example: with changed = 0 and m2.h reporting onClick unchanged, this slot gets 16 (code 2
    // shifted left by 3); if m2.h returns true it gets 32 (code 4).
    val changed3 = if ((changed and 0x30) == 0) {
        changed2 or (if (m2.h(onClick)) 32 else 16)
    } else changed2
    // The Boolean goes through m2.g rather than m2.f; its codes at bits 7-9 are 256 for code 4 and
    // 128 for code 2.
    val changed4 = if ((changed and 0x180) == 0) {
        changed3 or (if (m2.g(selected)) 256 else 128)
    } else changed3
    // color is a Long and is compared through m2.e; 2048 and 1024 are codes 4 and 2 shifted left
    // by 9.
    val changed5 = if ((changed and 0xc00) == 0) {
        changed4 or (if (m2.e(color)) 2048 else 1024)
    } else changed4
    // modifier is the last slot. Its codes 16384 and 8192 are 4 and 2 shifted left by 12, and the
    // mask 0x6000 tests only that slot's low two bits.
    val changed6 = if ((changed and 0x6000) == 0) {
        changed5 or (if (m2.f(modifier)) 16384 else 8192)
    } else changed5
    // Mask 0x2493 tests bit 0 plus the lowest bit of each slot. 9362 is 0x2492, so skipping needs
    // bit 0 clear and every slot holding code 2 (2, 16, 128, 1024, 8192). A single slot with code
    // 4 forces a full pass.
    if ((changed6 and 0x2493) == 9362 && m2.A()) {
        // When the skip test passes, none of the body runs, so the theme, typography and modifier
        // lookups below happen only on the other branch.
        m2.O()
    } else {
        m2.U(2027593365)
        var value = m2.J()
        if (value == H.l_2.b) {
            // The interaction source is created on the first pass only and then reused. The click
            // handler and PressScaleModifier therefore observe the same instance.
            value = r.k_2()
            m2.d0(value)
        }
        val interactionSource = value as r.k_2
        m2.p(false)
        // The caller's modifier comes first, so its constraints come before the height floor and
        // the click area.
        val sized = androidx.compose.foundation.layout.c_2.e(modifier, Dimens.minHeight, 0.0f, 2)
        // SelectableChip has no enabled parameter, so the clickable always gets false in that
        // position and always forwards taps to onClick with role y0.j_2(0) and mask 12.
        val clickable = androidx.compose.foundation.a_2.c(sized, interactionSource, null, false, y0.j_2(0), onClick, 12)
        // PressScaleModifier is joined through T.a_2.b with the same interaction source the
        // clickable uses, and only after that are the Spacing.wide() and Spacing.regular()
        // paddings added.
        val padded = androidx.compose.foundation.layout.b_2.g(
            T.a_2.b(clickable, PressScaleModifier(0, interactionSource, true)),
            Spacing.wide(),
            Spacing.regular()
        )
        // The box policy is built from T.b_2.f and false, the same pair Chip and the
        // EmptyStateCard circle use, so all three place their single child the same way.
        val policy = s.n_2.e(T.b_2.f, false)
        // hash, locals and materialized are taken before X and written after the factory branch.
        // The hash goes through A.o_2.r only on a first pass (m2.O) or when the stored value
        // differs from it.
        val hash = m2.P_3
        val locals = m2.m()
        val materialized = T.a_2.d(m2, padded)
        val factory = r0.j_2.b
        m2.X()
        // m2.O chooses between the factory call l and g0. The same flag also forces the hash write
        // below, so a first pass always writes all four node values.
        if (m2.O) {
            m2.l(factory)
        } else {
            m2.g0()
        }
        // Each H.d_2.O call pairs one r0.j_2 setter (f for policy, e for locals, d for modifier)
        // with its value, and the hash alone uses r0.j_2.g through the conditional write. Every
        // node in this file repeats this order.
        H.d_2.O(m2, r0.j_2.f, policy)
        H.d_2.O(m2, r0.j_2.e, locals)
        val setHash = r0.j_2.g
        if (m2.O || m2.J() != hash) {
            A.o_2.r(hash, m2, hash, setHash)
        }
        H.d_2.O(m2, r0.j_2.d, materialized)
        // The body style is fetched on every non-skipped pass, so a typography change reaches the
        // label each time the chip runs its body.
        val style = DsWidgets.typography().body
        // Example: selected = true passes F0.L_2.h as the weight argument, while selected = false
        // passes null.
        val weight = if (selected) F0.L_2.h else null
        // Forwarded flags: the text slot stays at bits 1-3. The color slot (bits 10-12) shifted
        // right by 3 lands at bits 7-9, which matches color as the third argument of K1_2.b.
        K1_2.b(text, null, color, 0L, null, weight, null, 0L, null, L0.w_2(3), 0L, 0, false, 0, 0, null, style, m2,
            (changed6 and 0xe) or ((changed6 shr 3) and 0x380), 0, 64986)
        m2.p(true)
    }
    // The restart lambda gets the caller's original `changed`, not changed6. The slots are then
    // recomputed on every restart.
    val scope = m2.t()
    if (scope != null) {
        scope.d = SelectableChipRecompose(text, onClick, selected, color, modifier, changed)
    }
}

/**
 * Button whose colors depend on style and whose height floor is 44 for style ordinal 0 and 40 for
 * the rest. Slots: text 1-3, onClick 4-6, modifier 7-9, style 10-12, subText 13-15, enabled 16-18,
 * icon 19-21, iconSpec 22-24.
 */
fun ActionButton(
    text: String,
    onClick: O1.a_2,
    modifier: T.p_2,
    style: ButtonStyle,
    subText: String?,
    enabled: Boolean,
    icon: String?,
    iconSpec: g0.g_2?,
    composer: H.m_2,
    changed: Int
) {
    // click starts as onClick and is replaced only for the Primary style. The pressable below
    // always reads click, never onClick directly.
    var click = onClick
    val m2 = composer as H.q_2
    m2.W(829930405)
    val changed2 = if ((changed and 6) == 0) {
        (if (m2.f(text)) 4 else 2) or changed
    } else changed
    val changed3 = if ((changed and 0x30) == 0) {
        changed2 or (if (m2.h(onClick)) 32 else 16)
    } else changed2
    val changed4 = if ((changed and 0x180) == 0) {
        changed3 or (if (m2.f(modifier)) 256 else 128)
    } else changed3
    val changed5 = if ((changed and 0xc00) == 0) {
        changed4 or (if (m2.f(style)) 2048 else 1024)
    } else changed4
    val changed6 = if ((changed and 0x6000) == 0) {
        changed5 or (if (m2.f(subText)) 16384 else 8192)
    } else changed5
    // Slots from bit 16 up are tested with the constant written first. 0x30000 covers the low two
    // bits of the enabled slot at bits 16-18.
    val changed7 = if ((0x30000 and changed) == 0) {
        changed6 or (if (m2.g(enabled)) 131072 else 65536)
    } else changed6
    val changed8 = if ((0x180000 and changed) == 0) {
        // icon is a nullable String compared through m2.f, so a null icon still records a code in
        // bits 19-21.
        changed7 or (if (m2.f(icon)) 1048576 else 524288)
    } else changed7
    val changed9 = if ((0xc00000 and changed) == 0) {
        // iconSpec holds the highest slot, bits 22-24, so its codes are 4 shl 21 = 8388608 and 2
        // shl 21 = 4194304.
        changed8 or (if (m2.f(iconSpec)) 8388608 else 4194304)
    } else changed8
    // 4793490 is 0x492492, so all eight slots must hold code 2 and bit 0 must be clear before
    // skipping is considered.
    if ((changed9 and 0x492493) == 4793490 && m2.A()) {
        m2.O()
    } else {
        m2.U(-1137556583)
        var value = m2.J()
        // empty is read once and reused for every cache check in this function: the interaction
        // source, the haptic wrapper and the semantics block.
        val empty = H.l_2.b
        if (value == empty) {
            value = r.k_2()
            m2.d0(value)
        }
        val interactionSource = value as r.k_2
        m2.p(false)
        // The View is read on every pass. In the Primary branch m2.h compares it, and a different
        // view rebuilds the haptic wrapper.
        val view = m2.k(s0.e0_2.f) as View
        // shape goes only to Interactions.pressable. The background fill below uses a0.k0_2.a_3
        // instead.
        val shape = DsShapes.control()
        // Background and content colors per style, as (background, content).
        val colors = when (style.ordinal) {
            0 -> {
                val accent = DsTheme.current().accent
                val onAccent = DsTheme.current().prefs.onAccentColor
                val content = if (onAccent != null) a0.k0_2.c(onAccent.toInt()) else DsTheme.current().background
                // With no onAccentColor pref, content falls back to the theme background color.
                B1.k_2(a0.B(accent), a0.B(content))
            }
            // Ordinal 1 fills with a0.B.b of accent and 0.14 and draws its content in full accent.
            1 -> B1.k_2(a0.B(a0.B.b(DsTheme.current().accent, 0.14f)), a0.B(DsTheme.current().accent))
            // Ordinal 2 uses the constant a0.B.f as its background with accent content. The
            // disabled branch below keeps that same constant for Ghost.
            2 -> B1.k_2(a0.B(a0.B.f), a0.B(DsTheme.current().accent))
            // Ordinal 3 mirrors ordinal 1 with danger in place of accent, for both the 0.14
            // background and the content.
            3 -> B1.k_2(a0.B(a0.B.b(DsTheme.current().danger, 0.14f)), a0.B(DsTheme.current().danger))
            else -> throw B1.g_2()
        }
        // colors.b and colors.c are cast back to a0.B and unwrapped through a_3. background is a
        // var because the disabled branch may replace it.
        var background = (colors.b as a0.B).a_3
        val content = (colors.c as a0.B).a_3
        // Disabling only swaps colors here. Ghost keeps a0.B.f as its background and every other
        // style uses surfaceVariant; the text turns textSecondary.
        if (!enabled) {
            background = if (style == ButtonStyle.Ghost) a0.B.f else DsTheme.current().surfaceVariant
        }
        // Example: enabled = false with any style other than Ghost gives textSecondary text on
        // surfaceVariant, whatever accent or danger color the style would use.
        val textColor = if (!enabled) DsTheme.current().textSecondary else content
        m2.U(-1137537688)
        // Only Primary wraps onClick in HapticClick; every other style hands onClick through
        // unchanged as `click`.
        if (style == ButtonStyle.Primary) {
            m2.U(-1137536555)
            // 32 is code 4 in the onClick slot (4 shl 3). The wrapper is rebuilt when onClick or
            // the view reports a change, and kept otherwise.
            val changedClick = m2.h(view) or ((changed9 and 0x70) == 32)
            var handler = m2.J()
            if (changedClick || handler == empty) {
                // HapticClick receives the view, the original onClick and 1 as its last argument;
                // Chip passes 0 in that position.
                handler = HapticClick(view, onClick, 1)
                m2.d0(handler)
            }
            click = handler as O1.a_2
            m2.p(false)
        }
        m2.p(false)
        // The label gets two lines and soft wrap only above font scale 1.3. For example, 1.5 gives
        // maxLines 2 with wrapping, while 1.0 gives one line without.
        val maxLines = if (Motion.fontScale(m2) > 1.3f) 2 else 1
        // MinimumSizeLayout is attached to the caller's modifier first. The height floor of 44 for
        // ordinal 0, or 40 for every other ordinal, is applied to that result.
        val sized = androidx.compose.foundation.layout.c_2.e(
            androidx.compose.ui.layout.a_2.b(modifier, MinimumSizeLayout()),
            if (style.ordinal != 0) 40.0f else 44.0f,
            0.0f,
            2
        )
        // Flags: the enabled slot (bits 16-18) shifted right by 6 lands at bits 10-12, which
        // matches enabled as the fourth argument of pressable.
        val pressable = Interactions.pressable(sized, interactionSource, click, enabled, shape, y0.j_2(0), null, 0.98f,
            null, null, m2, ((changed9 shr 6) and 0x1c00) or 0x36d80030)
        m2.U(-1137526209)
        // The background fill follows pressable in the chain and uses the color left by the
        // disabled check, not necessarily the style's own background.
        var decorated = androidx.compose.foundation.a_2.a(pressable, background, a0.k0_2.a_3)
        m2.U(-1137526025)
        // `icon` is a String that only feeds DescriptionSemantics and is never drawn; the visible
        // glyph comes from iconSpec.
        if (icon != null) {
            m2.U(-1813121183)
            // 1048576 is code 4 in the icon slot (4 shl 18). Any other code keeps the cached
            // semantics block.
            val changedDescription = (changed9 and 0x380000) == 1048576
            var semantics = m2.J()
            if (changedDescription || semantics == empty) {
                // DescriptionSemantics gets the icon string and 2. It is rebuilt only when the
                // icon slot carries code 4 or nothing is cached yet.
                semantics = DescriptionSemantics(icon, 2)
                m2.d0(semantics)
            }
            val describe = semantics as O1.c_2
            m2.p(false)
            decorated = y0.o_2.a(decorated, false, describe)
        }
        m2.p(false)
        m2.p(false)
        // Ghost gets Spacing.tight() as the first padding value and every other style gets
        // Spacing.extraWide(); Spacing.regular() is the second value in both cases.
        val padded = androidx.compose.foundation.layout.b_2.g(
            decorated,
            if (style == ButtonStyle.Ghost) Spacing.tight() else Spacing.extraWide(),
            Spacing.regular()
        )
        // The row policy takes s.j_2.d, T.b_2.l and flag 54. The optional icon or subText and the
        // label become children of this row, in that order.
        val rowPolicy = s.j0_2.a(s.j_2.d, T.b_2.l, m2, 54)
        val hash = m2.P_3
        val locals = m2.m()
        val materialized = T.a_2.d(m2, padded)
        val factory = r0.j_2.b
        m2.X()
        if (m2.O) {
            m2.l(factory)
        } else {
            m2.g0()
        }
        H.d_2.O(m2, r0.j_2.f, rowPolicy)
        H.d_2.O(m2, r0.j_2.e, locals)
        val setHash = r0.j_2.g
        if (m2.O || m2.J() != hash) {
            A.o_2.r(hash, m2, hash, setHash)
        }
        H.d_2.O(m2, r0.j_2.d, materialized)
        // iconSpec takes precedence, so subText is shown only when iconSpec is null. Both never
        // appear together.
        if (iconSpec != null) {
            m2.U(-1813110894)
            // The icon and the subText use the identical padding modifier, so either one leaves
            // the same gap before the label. Flags: the iconSpec slot (bits 22-24) shifted right
            // by 21 becomes slot 0, with 0x30 added.
            DsWidgets.icon(
                iconSpec,
                androidx.compose.foundation.layout.b_2.i(T.p_2.Companion, 0.0f, 0.0f, Spacing.regular(), 0.0f, 11),
                textColor,
                Dimens.iconSize,
                m2,
                ((changed9 shr 21) and 0xe) or 0x30,
                0
            )
            m2.p(false)
        } else {
            if (subText != null) {
                m2.U(-371735423)
                val prefixType = DsTheme.current().type
                // Flags: the subText slot (bits 13-15) shifted right by 12 becomes slot 0. The
                // text uses the theme's buttonPrefix style and default color.
                K1_2.b(subText, androidx.compose.foundation.layout.b_2.i(T.p_2.Companion, 0.0f, 0.0f, Spacing.regular(), 0.0f, 11),
                    0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, prefixType.buttonPrefix, m2,
                    (changed9 shr 12) and 0xe, 0, 65532)
            } else {
                m2.U(-371658543)
            }
            m2.p(false)
        }
        // The label reads DsTheme.current().type again because prefixType exists only on the
        // subText branch.
        val type = DsTheme.current().type
        // The 11th argument is maxLines > 1, so wrapping turns on exactly when two lines are
        // allowed.
        K1_2.b(text, null, textColor, 0L, null, null, null, 0L, null, L0.w_2(3), 0L, 2, maxLines > 1, maxLines, 0, null,
            type.buttonLabel, m2, changed9 and 0xe, 48, 50682)
        m2.p(true)
    }
    val scope = m2.t()
    if (scope != null) {
        // ActionButton and ConfirmDialog both restart through ButtonDialogRecompose, each passing
        // its eight arguments plus the original changed.
        scope.d = ButtonDialogRecompose(text, onClick, modifier, style, subText, enabled, icon, iconSpec, changed)
    }
}

/**
 * Chip with a colored background that animates toward accent while `mode` is true. `enabled` here
 * is an optional color for a leading dot, not a flag. Slots: text 1-3, mode 4-6, onClick 7-9,
 * modifier 10-12, subText 13-15, enabled 16-18, selected 19-21, icon 22-24.
 */
fun Chip(
    text: String,
    mode: Boolean,
    onClick: O1.a_2,
    modifier: T.p_2,
    subText: String?,
    enabled: a0.B?,
    selected: Boolean,
    icon: String?,
    composer: H.m_2,
    changed: Int
) {
    val m2 = composer as H.q_2
    m2.W(1563679668)
    val changed2 = if ((changed and 6) == 0) {
        (if (m2.f(text)) 4 else 2) or changed
    } else changed
    val changed3 = if ((changed and 0x30) == 0) {
        // mode is a Boolean compared with m2.g; its codes sit at bits 4-6 as 32 or 16.
        changed2 or (if (m2.g(mode)) 32 else 16)
    } else changed2
    val changed4 = if ((changed and 0x180) == 0) {
        changed3 or (if (m2.h(onClick)) 256 else 128)
    } else changed3
    val changed5 = if ((changed and 0xc00) == 0) {
        changed4 or (if (m2.f(modifier)) 2048 else 1024)
    } else changed4
    val changed6 = if ((changed and 0x6000) == 0) {
        changed5 or (if (m2.f(subText)) 16384 else 8192)
    } else changed5
    val changed7 = if ((0x30000 and changed) == 0) {
        // enabled is a nullable color here, so m2.f compares it as an object, and null still
        // records a code.
        changed6 or (if (m2.f(enabled)) 131072 else 65536)
    } else changed6
    val changed8 = if ((0x180000 and changed) == 0) {
        changed7 or (if (m2.g(selected)) 1048576 else 524288)
    } else changed7
    val changed9 = if ((0xc00000 and changed) == 0) {
        changed8 or (if (m2.f(icon)) 8388608 else 4194304)
    } else changed8
    // Eight slots, so this is the same skip value ActionButton uses: 4793490 is 0x492492.
    if ((0x492493 and changed9) == 4793490 && m2.A()) {
        m2.O()
    } else {
        // Unlike ActionButton, Chip caches no interaction source of its own; press handling comes
        // from DsWidgets.pressableModifier below.
        val view = m2.k(s0.e0_2.f) as View
        // ChipRow below provides this value through Interactions.LocalStacked from its overflow
        // state. It is therefore true only inside a ChipRow whose policy has set it.
        val stacked = m2.k(Interactions.LocalStacked) as Boolean
        // Example: mode = true targets accent and mode = false targets surfaceVariant, whatever
        // `selected` is.
        val targetBackground = if (mode) DsTheme.current().accent else DsTheme.current().surfaceVariant
        // m.U_2.a moves toward the target with Motion.quick() under the label ds-cl-chip, and the
        // fill below reads the state it returns.
        val background = m.U_2.a(targetBackground, Motion.quick(), "ds-cl-chip", m2, 384, 8)
        // Unselected chips always use textSecondary. Selected chips use onAccentColor (or the
        // background) when mode is true, and textPrimary otherwise.
        val contentColor: Long = if (!selected) {
            DsTheme.current().textSecondary
        } else if (mode) {
            val onAccent = DsTheme.current().prefs.onAccentColor
            // This is the same fallback the Primary button uses: with no onAccentColor pref, the
            // content color is the theme background.
            if (onAccent != null) a0.k0_2.c(onAccent.toInt()) else DsTheme.current().background
        } else {
            DsTheme.current().textPrimary
        }
        // The font-scale rule matches ActionButton: above 1.3 the label gets two lines with
        // wrapping, otherwise one line.
        val maxLines = if (Motion.fontScale(m2) > 1.3f) 2 else 1
        // MinimumSizeLayout goes on the caller's modifier, which becomes the outer box. The
        // pressable chip built below is a child of that box.
        val constrained = androidx.compose.ui.layout.a_2.b(modifier, MinimumSizeLayout())
        val boxPolicy = s.n_2.e(T.b_2.f, false)
        val hash = m2.P_3
        val locals = m2.m()
        val materialized = T.a_2.d(m2, constrained)
        val factory = r0.j_2.b
        m2.X()
        if (m2.O) {
            m2.l(factory)
        } else {
            m2.g0()
        }
        val setPolicy = r0.j_2.f
        H.d_2.O(m2, setPolicy, boxPolicy)
        val setLocals = r0.j_2.e
        H.d_2.O(m2, setLocals, locals)
        val setHash = r0.j_2.g
        if (m2.O || m2.J() != hash) {
            A.o_2.r(hash, m2, hash, setHash)
        }
        val setModifier = r0.j_2.d
        H.d_2.O(m2, setModifier, materialized)
        val companion = T.p_2.Companion
        // The height floor of 32 always applies; a stacked chip also gets the fill element.
        var chipModifier = androidx.compose.foundation.layout.c_2.e(companion, 32.0f, 0.0f, 2)
        if (stacked) {
            // A stacked chip appends the same FillElement, c_2.a, that FullWidthDivider uses,
            // after the height floor of 32.
            chipModifier = chipModifier.h(androidx.compose.foundation.layout.c_2.a)
        }
        m2.U(-1188176236)
        // 256 is code 4 in the onClick slot (bits 7-9). The haptic wrapper is rebuilt when that
        // slot or the view changes.
        val changedClick = m2.h(view) or ((changed9 and 0x380) == 256)
        var handler = m2.J()
        val empty = H.l_2.b
        if (changedClick || handler == empty) {
            // The last HapticClick argument is 0 here and 1 in ActionButton.
            handler = HapticClick(view, onClick, 0)
            m2.d0(handler)
        }
        val click = handler as O1.a_2
        m2.p(false)
        val shape = DsShapes.control()
        // The pressable modifier receives `selected`, not `mode`. mode steers only the background,
        // the content color, the semantics, the weight and the check mark.
        val filled = androidx.compose.foundation.a_2.a(
            DsWidgets.pressableModifier(chipModifier, click, selected, shape, y0.j_2(3), 0.0f, 240),
            (background.getValue() as a0.B).a_3,
            a0.k0_2.a_3
        )
        m2.U(-1188171563)
        // 8388608 is code 4 in the icon slot (bits 22-24) and 32 is code 4 in the mode slot.
        // ChipSemantics reads only icon and mode, so only those two invalidate it.
        val changedSemantics = ((changed9 and 0x1c00000) == 8388608) or ((changed9 and 0x70) == 32)
        var semantics = m2.J()
        if (changedSemantics || semantics == empty) {
            // ChipSemantics receives 0, the icon string and mode, the two values whose slot codes
            // the check above watches.
            semantics = ChipSemantics(0, icon, mode)
            m2.d0(semantics)
        }
        val describe = semantics as O1.c_2
        m2.p(false)
        // The vertical padding is a literal 6, not a Spacing token.
        val padded = androidx.compose.foundation.layout.b_2.g(y0.o_2.a(filled, false, describe), Spacing.wide(), 6)
        val centerVertically = T.b_2.l
        // Stacked chips use s.f_2 built with s.i_2(2, 1); inline chips use plain small spacing
        // between items.
        val arrangement: s.f_2 = if (stacked) {
            s.f_2(Spacing.small(), s.i_2(2, 1))
        } else {
            s.j_2.g(Spacing.small())
        }
        val rowPolicy = s.j0_2.a(arrangement, centerVertically, m2, 48)
        val hash2 = m2.P_3
        val locals2 = m2.m()
        // This inner row is built on the padded pressable chain. It nests inside the box emitted
        // earlier and reuses that box's factory and setters.
        val materialized2 = T.a_2.d(m2, padded)
        m2.X()
        if (m2.O) {
            m2.l(factory)
        } else {
            m2.g0()
        }
        H.d_2.O(m2, setPolicy, rowPolicy)
        H.d_2.O(m2, setLocals, locals2)
        if (m2.O || m2.J() != hash2) {
            A.o_2.r(hash2, m2, hash2, setHash)
        }
        H.d_2.O(m2, setModifier, materialized2)
        m2.U(1241464151)
        // The dot is drawn only when a color is supplied, filled with that color.
        if (enabled != null) {
            val dot = androidx.compose.foundation.layout.c_2.h(companion, Dimens.dotSize)
            // The dot is sized through c_2.h with Dimens.dotSize and filled with enabled.a_3 in
            // the v.e_2.a shape, the same shape EmptyStateCard uses for its circle.
            s.n_2.a(androidx.compose.foundation.a_2.a(dot, enabled.a_3, v.e_2.a), m2, 0)
        }
        m2.p(false)
        m2.U(1241467020)
        if (subText != null) {
            // Flags: the subText slot (bits 13-15) shifted right by 12 becomes slot 0.
            K1_2.b(subText, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                DsTheme.current().type.chipPrefix, m2, (changed9 shr 12) and 0xe, 0, 65534)
        }
        m2.p(false)
        m2.U(1241469608)
        // The check mark appears only for an active chip that has neither a sub text nor a dot.
        // Its size is the icon size minus small spacing.
        if (mode && subText == null && enabled == null) {
            // Example: mode = true with subText = null and enabled = null draws the check in
            // contentColor with flags 48 and 4.
            DsWidgets.icon(DsIcons.check(), null, contentColor, Dimens.iconSize - Spacing.small(), m2, 48, 4)
        }
        m2.p(false)
        val labelStyle = DsWidgets.typography().label
        // The label weight follows mode, not selected; SelectableChip uses its selected flag for
        // the same argument.
        val weight = if (mode) F0.L_2.h else null
        // Example: at font scale 1.5 the label gets maxLines 2 with wrapping. The label uses the
        // label style, contentColor and the text slot flags (bits 1-3).
        K1_2.b(text, null, contentColor, 0L, null, weight, null, 0L, null, null, 0L, 2, maxLines > 1, maxLines, 0, null,
            labelStyle, m2, changed9 and 0xe, 48, 51162)
        m2.p(true)
        m2.p(true)
    }
    val scope = m2.t()
    if (scope != null) {
        // ContentRowRecompose is also used by ListItem. Here it gets the eight chip arguments, the
        // original changed and 0.
        scope.d = ContentRowRecompose(text, mode, onClick, modifier, subText, enabled, selected, icon, changed, 0)
    }
}

/**
 * Container whose measure policy writes whether children overflow into `overflowing`. Content then
 * reads that value through Interactions.LocalStacked.
 */
fun ChipRow(modifier: T.p_2, content: P.b_2, composer: H.m_2, changed: Int) {
    val m2 = composer as H.q_2
    m2.W(277536951)
    val changed2 = if ((changed and 6) == 0) {
        (if (m2.f(modifier)) 4 else 2) or changed
    } else changed
    val changed3 = if ((changed and 0x30) == 0) {
        changed2 or (if (m2.h(content)) 32 else 16)
    } else changed2
    // Two slots: 0x13 tests bit 0 and the low bits of both slots, and 18 is 0x12, so both must
    // hold code 2.
    if ((changed3 and 0x13) == 18 && m2.A()) {
        m2.O()
    } else {
        // spacing is read on every pass and compared through m2.c below; a new value rebuilds the
        // measure policy.
        val spacing = Spacing.regular()
        m2.U(1247224732)
        var value = m2.J()
        val empty = H.l_2.b
        if (value == empty) {
            // The overflow state starts false, so the first pass always lays children out inline.
            value = H.d_2.H(false, H.a0_2.g)
            m2.d0(value)
        }
        // overflowing is the one object both sides share: OverflowMeasurePolicy writes it and the
        // provided content reads it.
        val overflowing = value as H.h0_2
        m2.p(false)
        // u.a_2.b is applied with false through y0.o_2.a on the caller's modifier, the same block
        // SegmentedControl sets on its container.
        val semantic = y0.o_2.a(modifier, false, u.a_2.b)
        m2.U(1247233176)
        val changedSpacing = m2.c(spacing)
        var policyValue = m2.J()
        // The policy is rebuilt only when the spacing value changes. The same state object is kept
        // across rebuilds, so content keeps observing it.
        if (changedSpacing || policyValue == empty) {
            policyValue = OverflowMeasurePolicy(spacing, overflowing)
            m2.d0(policyValue)
        }
        val policy = policyValue as p0.H_2
        m2.p(false)
        val hash = m2.P_3
        val locals = m2.m()
        val materialized = T.a_2.d(m2, semantic)
        val factory = r0.j_2.b
        m2.X()
        if (m2.O) {
            m2.l(factory)
        } else {
            m2.g0()
        }
        H.d_2.O(m2, r0.j_2.f, policy)
        H.d_2.O(m2, r0.j_2.e, locals)
        val setHash = r0.j_2.g
        if (m2.O || m2.J() != hash) {
            A.o_2.r(hash, m2, hash, setHash)
        }
        H.d_2.O(m2, r0.j_2.d, materialized)
        val local = Interactions.LocalStacked
        val stacked = overflowing.getValue() as Boolean
        // The provided value is read at composition time. A change in `overflowing` recomposes
        // this content with the new stacked flag.
        H.d_2.a(local.a(stacked), P.h_2.c(213644910, ProvidedContent(content, 0), m2), m2, 56)
        m2.p(true)
    }
    val scope = m2.t()
    if (scope != null) {
        // ContentWrapper gets the modifier, content, the original changed and 1.
        scope.d = ContentWrapper(modifier, content, changed, 1)
    }
}

/**
 * Dialog content: `onDismiss` is passed first to Q1.a_2.c and to DialogContent, and `title`,
 * `message` and `fields` go only into DialogContent.
 */
fun ConfirmDialog(
    title: String,
    onDismiss: O1.a_2,
    confirmLabel: String,
    onConfirm: O1.a_2,
    dismissLabel: String?,
    message: String?,
    danger: Boolean,
    fields: O1.f_2,
    composer: H.m_2,
    changed: Int
) {
    val m2 = composer as H.q_2
    m2.W(1223396359)
    val changed2 = if ((changed and 6) == 0) {
        (if (m2.f(title)) 4 else 2) or changed
    } else changed
    val changed3 = if ((changed and 0x30) == 0) {
        changed2 or (if (m2.h(onDismiss)) 32 else 16)
    } else changed2
    val changed4 = if ((changed and 0x180) == 0) {
        changed3 or (if (m2.f(confirmLabel)) 256 else 128)
    } else changed3
    val changed5 = if ((changed and 0xc00) == 0) {
        changed4 or (if (m2.h(onConfirm)) 2048 else 1024)
    } else changed4
    val changed6 = if ((changed and 0x6000) == 0) {
        changed5 or (if (m2.f(dismissLabel)) 16384 else 8192)
    } else changed5
    val changed7 = if ((0x30000 and changed) == 0) {
        changed6 or (if (m2.f(message)) 131072 else 65536)
    } else changed6
    val changed8 = if ((0x180000 and changed) == 0) {
        // danger uses m2.g, with codes 1048576 and 524288 at bits 19-21.
        changed7 or (if (m2.g(danger)) 1048576 else 524288)
    } else changed7
    val changed9 = if ((0xc00000 and changed) == 0) {
        // fields is a callback compared with m2.h, like onDismiss and onConfirm.
        changed8 or (if (m2.h(fields)) 8388608 else 4194304)
    } else changed8
    if ((changed9 and 0x492493) == 4793490 && m2.A()) {
        m2.O()
    } else {
        // Example: a confirm label 15 characters long stacks the buttons even at font scale 1.0,
        // because 15 > 14. A null dismissLabel never stacks them, whatever the font scale.
        val fontScale = Motion.fontScale(m2)
        // Buttons stack when the text is large or the labels are long.
        val stackButtons = dismissLabel != null && (fontScale > 1.3f || Math.max(confirmLabel.length, dismissLabel.length) > 14)
        // Content height is capped at 80% of screen height. For example, an 800dp screen gives
        // 640.
        val maxHeight = (m2.k(s0.e0_2.a) as Configuration).screenHeightDp * 0.8f
        // scrimOverride comes from the theme prefs. Only the branches below read it, and they
        // choose the alpha source from whether it is null.
        val scrimOverride = DsTheme.current().prefs.scrimColor
        // A scrimColor pref replaces the alpha source entirely. Without it the alpha is 0.6 on
        // dark themes and 0.4 on light ones.
        val scrimAlpha = if (scrimOverride != null) {
            // With the pref set, a0.B.d turns the converted pref color into the Float used in
            // place of 0.6 or 0.4.
            a0.B.d(a0.k0_2.c(scrimOverride.toInt()))
        } else if (DsTheme.current().isDark) 0.6f else 0.4f
        // When `danger` is true the accent becomes the danger color; otherwise it is the normal
        // accent.
        val accent = if (danger) DsTheme.current().danger else DsTheme.current().accent
        // onDismiss is both the first argument here and a capture of DialogContent. Flags: the
        // onDismiss slot (bits 4-6) shifted right by 3 becomes slot 0, with 0x1b0 added.
        Q1.a_2.c(
            onDismiss,
            Q0.s_2(3),
            P.h_2.c(482131280, DialogContent(scrimAlpha, maxHeight, dismissLabel, confirmLabel, onConfirm, accent, stackButtons, onDismiss, title, message, fields), m2),
            m2,
            ((changed9 shr 3) and 0xe) or 0x1b0
        )
    }
    val scope = m2.t()
    if (scope != null) {
        scope.d = ButtonDialogRecompose(title, onDismiss, confirmLabel, onConfirm, dismissLabel, message, danger, fields, changed)
    }
}

/**
 * Centered column that fades in, showing an icon (or a 72-unit circle with `text` inside), then
 * `subtitle` as title. An optional label follows, capped at 280 wide, and a tonal button appears
 * only when both body and action are given. Slots: text 1-3, subtitle 4-6, modifier 7-9, title
 * 10-12, body 13-15, action 16-18, icon 19-21.
 */
fun EmptyStateCard(
    text: String,
    subtitle: String,
    modifier: T.p_2,
    title: String?,
    body: String?,
    action: O1.a_2?,
    icon: O1.e_2?,
    composer: H.m_2,
    changed: Int
) {
    val m2 = composer as H.q_2
    m2.W(-1812793070)
    val changed2 = if ((changed and 6) == 0) {
        (if (m2.f(text)) 4 else 2) or changed
    } else changed
    val changed3 = if ((changed and 0x30) == 0) {
        changed2 or (if (m2.f(subtitle)) 32 else 16)
    } else changed2
    val changed4 = if ((changed and 0x180) == 0) {
        changed3 or (if (m2.f(modifier)) 256 else 128)
    } else changed3
    val changed5 = if ((changed and 0xc00) == 0) {
        changed4 or (if (m2.f(title)) 2048 else 1024)
    } else changed4
    val changed6 = if ((changed and 0x6000) == 0) {
        changed5 or (if (m2.f(body)) 16384 else 8192)
    } else changed5
    val changed7 = if ((0x30000 and changed) == 0) {
        // action is nullable and compared with m2.h, so a null action still records a code in bits
        // 16-18.
        changed6 or (if (m2.h(action)) 131072 else 65536)
    } else changed6
    val changed8 = if ((0x180000 and changed) == 0) {
        changed7 or (if (m2.h(icon)) 1048576 else 524288)
    } else changed7
    // 599186 is 0x92492: seven slots, all code 2.
    if ((changed8 and 0x92493) == 599186 && m2.A()) {
        m2.O()
    } else {
        m2.U(315883983)
        var value = m2.J()
        val empty = H.l_2.b
        if (value == empty) {
            // `visible` starts false and is set by RevealEffect. Until then the alpha target is 0,
            // so the content starts invisible.
            value = H.d_2.H(false, H.a0_2.g)
            m2.d0(value)
        }
        val visible = value as H.h0_2
        m2.p(false)
        // key is the constant B1.H_2.a, so H.d_2.e below receives the same key on every pass.
        val key = B1.H_2.a
        m2.U(315885885)
        var effectValue = m2.J()
        // The effect block is created once and keyed by the constant B1.H_2.a, so it is not
        // restarted by recomposition.
        if (effectValue == empty) {
            // RevealEffect captures the visible state and null. It is the only shown writer of
            // `visible`.
            effectValue = RevealEffect(visible, null)
            m2.d0(effectValue)
        }
        val effect = effectValue as O1.e_2
        m2.p(false)
        // The effect is passed on every non-skipped pass, with the same cached block and the same
        // constant key.
        H.d_2.e(m2, effect, key)
        // Example: before RevealEffect sets visible, targetAlpha is 0.0. Afterwards it is 1.0, and
        // n.h_2.b moves toward it with Motion.quick() under ds-cl-empty.
        val targetAlpha = if (visible.getValue() as Boolean) 1.0f else 0.0f
        val alpha = n.h_2.b(targetAlpha, Motion.quick(), "ds-cl-empty", m2, 3072, 20)
        // The caller's modifier gets FillElement, then Spacing.extraWide() padding, and only then
        // the alpha layer.
        val padded = androidx.compose.foundation.layout.b_2.f(modifier.h(androidx.compose.foundation.layout.c_2.a), Spacing.extraWide())
        m2.U(315892122)
        val changedAlpha = m2.f(alpha)
        var layerValue = m2.J()
        if (changedAlpha || layerValue == empty) {
            // The layer block is rebuilt whenever the animated alpha state reports a change.
            layerValue = AnimatedLayer(alpha, 1)
            m2.d0(layerValue)
        }
        val layer = layerValue as O1.c_2
        m2.p(false)
        // The AnimatedLayer block wraps the whole chain, padding included, so everything in the
        // column shares one alpha.
        val faded = androidx.compose.ui.graphics.a_2.a(padded, layer)
        val centerHorizontally = T.b_2.o
        // Children are placed with s.j_2.g(Spacing.regular()) between them and the T.b_2.o
        // alignment passed as centerHorizontally.
        val columnPolicy = s.t_2.a(s.j_2.g(Spacing.regular()), centerHorizontally, m2, 48)
        val hash = m2.P_3
        val locals = m2.m()
        val materialized = T.a_2.d(m2, faded)
        val factory = r0.j_2.b
        m2.X()
        if (m2.O) {
            m2.l(factory)
        } else {
            m2.g0()
        }
        val setPolicy = r0.j_2.f
        H.d_2.O(m2, setPolicy, columnPolicy)
        val setLocals = r0.j_2.e
        H.d_2.O(m2, setLocals, locals)
        val setHash = r0.j_2.g
        if (m2.O || m2.J() != hash) {
            A.o_2.r(hash, m2, hash, setHash)
        }
        val setModifier = r0.j_2.d
        H.d_2.O(m2, setModifier, materialized)
        // A supplied icon replaces the whole circle branch, so `text` is not shown at all when
        // icon is non-null.
        if (icon != null) {
            m2.U(546528401)
            // Flags: the icon slot (bits 19-21) shifted right by 18 becomes slot 0.
            icon.invoke(m2, (changed8 shr 18) and 0xe)
            m2.p(false)
        } else {
            m2.U(546529174)
            // The circle is sized 72 through c_2.h and filled with surfaceVariant in the v.e_2.a
            // shape.
            val circle = androidx.compose.foundation.a_2.a(
                androidx.compose.foundation.layout.c_2.h(T.p_2.Companion, 72.0f),
                DsTheme.current().surfaceVariant,
                v.e_2.a
            )
            m2.U(546531855)
            var semanticsValue = m2.J()
            // StaticSemantics(9) captures nothing from this call, so it is created once, with no
            // change check.
            if (semanticsValue == empty) {
                semanticsValue = StaticSemantics(9)
                m2.d0(semanticsValue)
            }
            val clearSemantics = semanticsValue as O1.c_2
            m2.p(false)
            // The circle's own semantics are cleared and replaced by StaticSemantics(9). The text
            // inside it is not announced separately.
            val hidden = circle.h(ClearAndSetSemanticsElement(clearSemantics))
            val boxPolicy = s.n_2.e(T.b_2.f, false)
            val hash2 = m2.P_3
            val locals2 = m2.m()
            val materialized2 = T.a_2.d(m2, hidden)
            m2.X()
            if (m2.O) {
                m2.l(factory)
            } else {
                m2.g0()
            }
            H.d_2.O(m2, setPolicy, boxPolicy)
            H.d_2.O(m2, setLocals, locals2)
            if (m2.O || m2.J() != hash2) {
                A.o_2.r(hash2, m2, hash2, setHash)
            }
            H.d_2.O(m2, setModifier, materialized2)
            // The circle text uses the display style, default color and the text slot flags (bits
            // 1-3) directly.
            K1_2.b(text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                DsWidgets.typography().display, m2, changed8 and 0xe, 0, 65534)
            m2.p(true)
            m2.p(false)
        }
        val companion = T.p_2.Companion
        // The title gets Spacing.regular() as the second padding value with mask 13. The action
        // button below uses an identical padding modifier.
        val titlePadding = androidx.compose.foundation.layout.b_2.i(companion, 0.0f, Spacing.regular(), 0.0f, 0.0f, 13)
        val titleStyle = DsWidgets.typography().title
        val titleColor = DsTheme.current().textPrimary
        // The title is drawn from `subtitle` in textPrimary with the title style. Flags: the
        // subtitle slot (bits 4-6) shifted right by 3 becomes slot 0.
        K1_2.b(subtitle, titlePadding, titleColor, 0L, null, null, null, 0L, null, L0.w_2(3), 0L, 0, false, 0, 0, null,
            titleStyle, m2, (changed8 shr 3) and 0xe, 0, 65016)
        m2.U(546538895)
        if (title != null) {
            // Long labels wrap at 280 wide instead of stretching across the column.
            val limited = androidx.compose.foundation.layout.c_2.m(companion, 0.0f, 280.0f, 1)
            val labelStyle = DsWidgets.typography().label
            // Flags: the title slot (bits 10-12) shifted right by 9 becomes slot 0, with 0x30
            // added. The label is drawn in textSecondary.
            K1_2.b(title, limited, DsTheme.current().textSecondary, 0L, null, null, null, 0L, null, L0.w_2(3), 0L, 0,
                false, 0, 0, null, labelStyle, m2, ((changed8 shr 9) and 0xe) or 0x30, 0, 65016)
        }
        m2.p(false)
        m2.U(546543377)
        // The button is drawn only when both body and action are given. body is the label and
        // action the click.
        if (body != null && action != null) {
            val buttonPadding = androidx.compose.foundation.layout.b_2.i(companion, 0.0f, Spacing.regular(), 0.0f, 0.0f, 13)
            val buttonStyle = ButtonStyle.Tonal
            // shifted moves body's slot (bits 13-15) to slot 0 and action's slot (bits 16-18) to
            // bits 4-6. These match body and action as the first two arguments of actionButton.
            val shifted = changed8 shr 12
            // The button always uses ButtonStyle.Tonal and null for subText, icon and iconSpec, so
            // only body and action vary.
            DsWidgets.actionButton(body, action, buttonPadding, buttonStyle, null, false, null, null, m2,
                (shifted and 0xe) or 0xc00 or (shifted and 0x70), 240)
        }
        m2.p(false)
        m2.p(true)
    }
    val scope = m2.t()
    if (scope != null) {
        // EmptyStateRecompose gets the seven arguments and the original changed.
        scope.d = EmptyStateRecompose(text, subtitle, modifier, title, body, action, icon, changed)
    }
}

/**
 * Only `changed` is passed in, so the group is skipped when it is 0 and m2.A() agrees.
 */
fun DragHandle(composer: H.m_2, changed: Int) {
    val m2 = composer as H.q_2
    m2.W(-1610077430)
    if (changed == 0 && m2.A()) {
        m2.O()
    } else {
        // The handle is c_2.i with 36 and 5, placed on Spacing.regular() padding with mask 1 and
        // filled with a0.B.b of outline and 0.5 in the control shape.
        s.n_2.a(
            androidx.compose.foundation.a_2.a(
                androidx.compose.foundation.layout.c_2.i(
                    androidx.compose.foundation.layout.b_2.h(T.p_2.Companion, 0.0f, Spacing.regular(), 1),
                    36.0f,
                    5.0f
                ),
                a0.B.b(DsTheme.current().outline, 0.5f),
                DsShapes.control()
            ),
            m2,
            0
        )
    }
    val scope = m2.t()
    if (scope != null) {
        // StatelessRestart gets changed and 3; Placeholder uses the same class with 2.
        scope.d = StatelessRestart(changed, 3)
    }
}

/**
 * Draws a divider on the caller's modifier through FillElement and c_2.c with HalfScale, filled
 * with the theme divider color and a0.k0_2.a_3.
 */
fun FullWidthDivider(modifier: T.p_2, composer: H.m_2, changed: Int) {
    // currentModifier is the same reference as modifier. It is both the chain the divider is drawn
    // on and the value handed to the restart object.
    val currentModifier: T.p_2 = modifier
    val m2 = composer as H.q_2
    m2.W(-741618798)
    if (((changed or 6) and 3) == 2 && m2.A()) {
        m2.O()
    } else {
        val fill: FillElement = androidx.compose.foundation.layout.c_2.a
        // The divider color is read from DsTheme.current() on each non-skipped pass, so a theme
        // change shows the next time the body runs.
        s.n_2.a(
            androidx.compose.foundation.a_2.a(
                androidx.compose.foundation.layout.c_2.c(currentModifier.h(fill), HalfScale),
                DsTheme.current().divider,
                a0.k0_2.a_3
            ),
            m2,
            0
        )
    }
    val scope = m2.t()
    if (scope != null) {
        // Restart receives the caller's modifier, which the divider is drawn on.
        scope.d = FullWidthDividerRecompose(currentModifier, changed)
    }
}

/**
 * Row with an optional leading slot, a weighted text column and an optional trailing slot. Click
 * handling and press scaling are added only when onClick is non-null. Slots: text 1-3, modifier
 * 4-6, subtitle 7-9, leading 10-12, trailing 13-15, onClick 16-18, enabled 19-21, selected 22-24.
 */
fun ListItem(
    text: String,
    modifier: T.p_2,
    subtitle: String?,
    leading: O1.e_2?,
    trailing: O1.e_2?,
    onClick: O1.a_2?,
    enabled: Boolean,
    selected: Boolean,
    composer: H.m_2,
    changed: Int
) {
    val m2 = composer as H.q_2
    m2.W(505460598)
    val changed2 = if ((changed and 6) == 0) {
        (if (m2.f(text)) 4 else 2) or changed
    } else changed
    val changed3 = if ((changed and 0x30) == 0) {
        changed2 or (if (m2.f(modifier)) 32 else 16)
    } else changed2
    val changed4 = if ((changed and 0x180) == 0) {
        changed3 or (if (m2.f(subtitle)) 256 else 128)
    } else changed3
    val changed5 = if ((changed and 0xc00) == 0) {
        changed4 or (if (m2.h(leading)) 2048 else 1024)
    } else changed4
    val changed6 = if ((changed and 0x6000) == 0) {
        changed5 or (if (m2.h(trailing)) 16384 else 8192)
    } else changed5
    val changed7 = if ((0x30000 and changed) == 0) {
        changed6 or (if (m2.h(onClick)) 131072 else 65536)
    } else changed6
    val changed8 = if ((0x180000 and changed) == 0) {
        changed7 or (if (m2.g(enabled)) 1048576 else 524288)
    } else changed7
    val changed9 = if ((0xc00000 and changed) == 0) {
        changed8 or (if (m2.g(selected)) 8388608 else 4194304)
    } else changed8
    if ((changed9 and 0x492493) == 4793490 && m2.A()) {
        m2.O()
    } else {
        m2.U(2137228899)
        var value = m2.J()
        if (value == H.l_2.b) {
            value = r.k_2()
            m2.d0(value)
        }
        val interactionSource = value as r.k_2
        m2.p(false)
        // FillElement and ListRowElement are applied to every row, clickable or not. SwitchRow
        // starts its chain the same way.
        var row = modifier.h(androidx.compose.foundation.layout.c_2.a).h(ListRowElement())
        // Without onClick the row has no click or press effect, and `enabled` then only changes
        // the text color.
        if (onClick != null) {
            // Here `enabled` goes into the clickable where SelectableChip passes false, and the
            // mask is 8 instead of 12.
            val clickable = androidx.compose.foundation.a_2.c(row, interactionSource, null, enabled, y0.j_2(0), onClick, 8)
            // The press scale also takes `enabled` as its third argument, so a disabled clickable
            // row does not scale through it.
            row = T.a_2.b(clickable, PressScaleModifier(0, interactionSource, enabled))
        }
        // Example: a non-null subtitle raises the height floor from RowHeights.single to
        // RowHeights.twoLine; both then get Spacing.regular() padding twice.
        val padded = androidx.compose.foundation.layout.b_2.g(
            androidx.compose.foundation.layout.c_2.e(row, if (subtitle != null) RowHeights.twoLine else RowHeights.single, 0.0f, 2),
            Spacing.regular(),
            Spacing.regular()
        )
        val centerVertically = T.b_2.l
        // This row's children are the optional leading box, the weighted text column, and then
        // either trailing or the chevron, in that order.
        val rowPolicy = s.j0_2.a(s.j_2.a, centerVertically, m2, 48)
        val hash = m2.P_3
        val locals = m2.m()
        val materialized = T.a_2.d(m2, padded)
        val factory = r0.j_2.b
        m2.X()
        if (m2.O) {
            m2.l(factory)
        } else {
            m2.g0()
        }
        val setPolicy = r0.j_2.f
        H.d_2.O(m2, setPolicy, rowPolicy)
        val setLocals = r0.j_2.e
        H.d_2.O(m2, setLocals, locals)
        val setHash = r0.j_2.g
        if (m2.O || m2.J() != hash) {
            A.o_2.r(hash, m2, hash, setHash)
        }
        val setModifier = r0.j_2.d
        H.d_2.O(m2, setModifier, materialized)
        m2.U(1344498117)
        // topStart, T.b_2.b, is the alignment for both the leading and the trailing boxes.
        val topStart = T.b_2.b
        if (leading != null) {
            // The leading box takes Spacing.wide() as the third padding value with mask 11, the
            // same padding shape ActionButton gives its icon with Spacing.regular().
            val leadingPadding = androidx.compose.foundation.layout.b_2.i(T.p_2.Companion, 0.0f, 0.0f, Spacing.wide(), 0.0f, 11)
            val leadingPolicy = s.n_2.e(topStart, false)
            val hash2 = m2.P_3
            val locals2 = m2.m()
            val materialized2 = T.a_2.d(m2, leadingPadding)
            m2.X()
            if (m2.O) {
                m2.l(factory)
            } else {
                m2.g0()
            }
            H.d_2.O(m2, setPolicy, leadingPolicy)
            H.d_2.O(m2, setLocals, locals2)
            if (m2.O || m2.J() != hash2) {
                A.o_2.r(hash2, m2, hash2, setHash)
            }
            H.d_2.O(m2, setModifier, materialized2)
            // Flags: the leading slot (bits 10-12) shifted right by 9 becomes slot 0.
            leading.invoke(m2, (changed9 shr 9) and 0xe)
            m2.p(true)
        }
        m2.p(false)
        val companion = T.p_2.Companion
        // The text column carries weight 1.0 through s.l0_2.a. The leading and trailing boxes get
        // no weight.
        val weighted = s.l0_2.a(companion, 1.0f)
        val columnPolicy = s.t_2.a(s.j_2.d, T.b_2.n, m2, 6)
        val hash3 = m2.P_3
        val locals3 = m2.m()
        val materialized3 = T.a_2.d(m2, weighted)
        m2.X()
        if (m2.O) {
            m2.l(factory)
        } else {
            m2.g0()
        }
        H.d_2.O(m2, setPolicy, columnPolicy)
        H.d_2.O(m2, setLocals, locals3)
        if (m2.O || m2.J() != hash3) {
            A.o_2.r(hash3, m2, hash3, setHash)
        }
        H.d_2.O(m2, setModifier, materialized3)
        val bodyStyle = DsWidgets.typography().body
        // Example: enabled = false draws the title in textSecondary even when onClick is null and
        // the row has no click at all.
        K1_2.b(text, null, if (enabled) DsTheme.current().textPrimary else DsTheme.current().textSecondary, 0L, null,
            null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyStyle, m2, changed9 and 0xe, 0, 65530)
        m2.U(136588071)
        if (subtitle != null) {
            val labelStyle = DsWidgets.typography().label
            // Flags: the subtitle slot (bits 7-9) shifted right by 6 becomes slot 0. The subtitle
            // is always textSecondary, whatever `enabled` is.
            K1_2.b(subtitle, null, DsTheme.current().textSecondary, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                0, 0, null, labelStyle, m2, (changed9 shr 6) and 0xe, 0, 65530)
        }
        m2.p(false)
        m2.p(true)
        // A trailing slot replaces the chevron completely.
        if (trailing != null) {
            m2.U(1344510035)
            // Trailing uses Spacing.wide() as the first padding value with mask 14, the mirror of
            // leading's third value with mask 11.
            val trailingPadding = androidx.compose.foundation.layout.b_2.i(companion, Spacing.wide(), 0.0f, 0.0f, 0.0f, 14)
            val trailingPolicy = s.n_2.e(topStart, false)
            val hash4 = m2.P_3
            val locals4 = m2.m()
            val materialized4 = T.a_2.d(m2, trailingPadding)
            m2.X()
            if (m2.O) {
                m2.l(factory)
            } else {
                m2.g0()
            }
            H.d_2.O(m2, setPolicy, trailingPolicy)
            H.d_2.O(m2, setLocals, locals4)
            if (m2.O || m2.J() != hash4) {
                A.o_2.r(hash4, m2, hash4, setHash)
            }
            H.d_2.O(m2, setModifier, materialized4)
            // Flags: the trailing slot (bits 13-15) shifted right by 12 becomes slot 0.
            trailing.invoke(m2, (changed9 shr 12) and 0xe)
            m2.p(true)
            m2.p(false)
        } else {
            // The chevron appears only for a selected row that is also clickable and has no
            // trailing content.
            if (selected && onClick != null) {
                m2.U(1344513356)
                // Only the pref value "phosphor" switches to the Phosphor caret; any other value
                // uses DsIcons.chevronRight.
                val chevron = if (DsTheme.current().prefs.iconSet == "phosphor") {
                    PhosphorIcons.caretRight.lazyVector.getValue() as g0.g_2
                } else {
                    DsIcons.chevronRight()
                }
                // The chevron size is Spacing.wide() plus Spacing.iconInset, the same size
                // ExpandableSection gives its rotating chevron.
                DsWidgets.icon(
                    chevron,
                    androidx.compose.foundation.layout.b_2.i(companion, Spacing.wide(), 0.0f, 0.0f, 0.0f, 14),
                    DsTheme.current().textSecondary,
                    Spacing.wide() + Spacing.iconInset,
                    m2,
                    48,
                    0
                )
            } else {
                m2.U(-1269650329)
            }
            m2.p(false)
        }
        m2.p(true)
    }
    val scope = m2.t()
    if (scope != null) {
        // ListItem passes nine values to ContentRowRecompose, while Chip passes ten, ending in 0.
        scope.d = ContentRowRecompose(text, modifier, subtitle, leading, trailing, onClick, enabled, selected, changed)
    }
}

/**
 * Search row: a 40-high field with a search icon, the text input and a clear button. An extra
 * block follows it, animated in and out with focus. Slots: query 1-3, onQueryChange 4-6, modifier
 * 7-9, placeholder 10-12, onSearch 13-15, enabled 16-18.
 */
fun SearchField(
    query: String,
    onQueryChange: O1.c_2,
    modifier: T.p_2,
    placeholder: String?,
    onSearch: O1.c_2,
    enabled: Boolean,
    composer: H.m_2,
    changed: Int
) {
    val m2 = composer as H.q_2
    m2.W(2140585624)
    val changed2 = if ((changed and 6) == 0) {
        (if (m2.f(query)) 4 else 2) or changed
    } else changed
    val changed3 = if ((changed and 0x30) == 0) {
        changed2 or (if (m2.h(onQueryChange)) 32 else 16)
    } else changed2
    val changed4 = if ((changed and 0x180) == 0) {
        changed3 or (if (m2.f(modifier)) 256 else 128)
    } else changed3
    val changed5 = if ((changed and 0xc00) == 0) {
        changed4 or (if (m2.f(placeholder)) 2048 else 1024)
    } else changed4
    val changed6 = if ((changed and 0x6000) == 0) {
        changed5 or (if (m2.h(onSearch)) 16384 else 8192)
    } else changed5
    val changed7 = if ((0x30000 and changed) == 0) {
        changed6 or (if (m2.g(enabled)) 131072 else 65536)
    } else changed6
    // 74898 is 0x12492: six slots, all code 2.
    if ((changed7 and 0x12493) == 74898 && m2.A()) {
        m2.O()
    } else {
        m2.U(2107625076)
        var value = m2.J()
        val empty = H.l_2.b
        if (value == empty) {
            // `focused` starts false and is written only by FocusTracker. It drives the animated
            // block at the end.
            value = H.d_2.H(false, H.a0_2.g)
            m2.d0(value)
        }
        val focused = value as H.h0_2
        m2.p(false)
        // The focus manager is read from s0.w0_2.g and handed only to the focus-animated block at
        // the end.
        val focusManager = m2.k(s0.w0_2.g) as Y.j_2
        val filled = modifier.h(androidx.compose.foundation.layout.c_2.a)
        val centerVertically = T.b_2.l
        val start = s.j_2.a
        // The outer row holds the 40-high field and, after it, the block animated with focus.
        val outerPolicy = s.j0_2.a(start, centerVertically, m2, 48)
        val hash = m2.P_3
        val locals = m2.m()
        val materialized = T.a_2.d(m2, filled)
        val factory = r0.j_2.b
        m2.X()
        if (m2.O) {
            m2.l(factory)
        } else {
            m2.g0()
        }
        val setPolicy = r0.j_2.f
        H.d_2.O(m2, setPolicy, outerPolicy)
        val setLocals = r0.j_2.e
        H.d_2.O(m2, setLocals, locals)
        val setHash = r0.j_2.g
        if (m2.O || m2.J() != hash) {
            A.o_2.r(hash, m2, hash, setHash)
        }
        val setModifier = r0.j_2.d
        H.d_2.O(m2, setModifier, materialized)
        val companion = T.p_2.Companion
        val weighted = s.l0_2.a(companion, 1.0f)
        // The clear button reuses this value as its size, so it matches the field height.
        val fieldHeight = 40.0f
        // The field chain is weight, height floor, surfaceVariant background in the control shape,
        // and then Spacing.wide() as the first padding value with mask 14.
        val field = androidx.compose.foundation.layout.b_2.i(
            androidx.compose.foundation.a_2.a(
                androidx.compose.foundation.layout.c_2.e(weighted, fieldHeight, 0.0f, 2),
                DsTheme.current().surfaceVariant,
                DsShapes.control()
            ),
            Spacing.wide(),
            0.0f,
            0.0f,
            0.0f,
            14
        )
        // The inner row places the search icon, the text input and the optional clear button side
        // by side, each aligned by T.b_2.l.
        val innerPolicy = s.j0_2.a(start, centerVertically, m2, 48)
        val hash2 = m2.P_3
        val locals2 = m2.m()
        val materialized2 = T.a_2.d(m2, field)
        m2.X()
        if (m2.O) {
            m2.l(factory)
        } else {
            m2.g0()
        }
        H.d_2.O(m2, setPolicy, innerPolicy)
        H.d_2.O(m2, setLocals, locals2)
        if (m2.O || m2.J() != hash2) {
            A.o_2.r(hash2, m2, hash2, setHash)
        }
        H.d_2.O(m2, setModifier, materialized2)
        val searchIcon = DsIcons.search()
        val iconTint = DsTheme.current().textSecondary
        val iconSize = Dimens.iconSize
        // The search icon uses textSecondary at Dimens.iconSize, with the same flags 48 and 4 Chip
        // gives its check mark.
        DsWidgets.icon(searchIcon, null, iconTint, iconSize, m2, 48, 4)
        val inputModifier = androidx.compose.foundation.layout.b_2.g(s.l0_2.a(companion, 1.0f), Spacing.regular(), Spacing.regular())
        m2.U(2062827978)
        var focusValue = m2.J()
        if (focusValue == empty) {
            // FocusTracker captures only 0 and the focused state, so it is built once and never
            // rebuilt.
            focusValue = FocusTracker(0, focused)
            m2.d0(focusValue)
        }
        val onFocusChange = focusValue as O1.c_2
        m2.p(false)
        val focusAware = androidx.compose.ui.focus.a_2.b(inputModifier, onFocusChange)
        // The input text style is the body style combined with textPrimary through A0.V_2.a with
        // the fixed mask 16777214.
        val textStyle = A0.V_2.a(DsWidgets.typography().body, DsTheme.current().textPrimary, 0L, null, null, 0L, 0L,
            null, null, 16777214)
        // The cursor brush is rebuilt from accent on every non-skipped pass.
        val cursorBrush = a0.s0_2(DsTheme.current().accent)
        val keyboardOptions = w.T_2(null, 0, 3, 119)
        m2.U(2062838251)
        val queryFlags = changed7 and 0xe
        // 16384 is code 4 in the onSearch slot and queryFlags == 4 is code 4 in the query slot.
        // SearchAction captures both, so a change in either rebuilds it.
        val changedSearch = ((changed7 and 0xe000) == 16384) or (queryFlags == 4)
        var searchValue = m2.J()
        if (changedSearch || searchValue == empty) {
            // SearchAction captures 0, query and onSearch, and w.Q_2 wraps it as the keyboard
            // action.
            searchValue = SearchAction(0, query, onSearch)
            m2.d0(searchValue)
        }
        val search = searchValue as O1.c_2
        m2.p(false)
        val keyboardActions = w.Q_2(47, search)
        // SlotContent receives query, 0 and placeholder. The same class with 1 builds the focus
        // block from onQueryChange and the focus manager.
        val decoration = P.h_2.c(205267571, SlotContent(query, 0, placeholder), m2)
        val changeFlags = changed7 and 0x70
        // Flags: the query and onQueryChange slots stay at bits 1-6, and the enabled slot (bits
        // 16-18) shifted right by 6 lands at bits 10-12, matching enabled as the fourth argument.
        // 0x6180000 is added.
        w.g_2.a(query, onQueryChange, focusAware, enabled, false, textStyle, keyboardOptions, keyboardActions, true, 0,
            0, null, null, null, cursorBrush, decoration, m2,
            queryFlags or 0x6180000 or changeFlags or ((changed7 shr 6) and 0x1c00), 196608, 15888)
        m2.U(2062847969)
        // The clear button exists only while there is text and the field is enabled. An empty
        // query or a disabled field removes it.
        if (query.length > 0 && enabled) {
            val clearSize = androidx.compose.foundation.layout.c_2.h(companion, fieldHeight)
            m2.U(2062850309)
            // 32 is code 4 in the onQueryChange slot. ClearQuery captures that callback, so a new
            // one rebuilds it.
            val changedChange = changeFlags == 32
            var clearValue = m2.J()
            if (changedChange || clearValue == empty) {
                clearValue = ClearQuery(0, onQueryChange)
                m2.d0(clearValue)
            }
            val clear = clearValue as O1.a_2
            m2.p(false)
            val shape = DsShapes.control()
            // The clear button's pressable gets the clear callback, false, the control shape, role
            // y0.j_2(0) and mask 242.
            val pressable = DsWidgets.pressableModifier(clearSize, clear, false, shape, y0.j_2(0), 0.0f, 242)
            m2.U(2062852757)
            var semanticsValue = m2.J()
            if (semanticsValue == empty) {
                // StaticSemantics(11) captures nothing, so it is cached once with no change check.
                semanticsValue = StaticSemantics(11)
                m2.d0(semanticsValue)
            }
            val clearSemantics = semanticsValue as O1.c_2
            m2.p(false)
            val described = y0.o_2.a(pressable, false, clearSemantics)
            val center = T.b_2.f
            val clearPolicy = s.n_2.e(center, false)
            val hash3 = m2.P_3
            val locals3 = m2.m()
            val materialized3 = T.a_2.d(m2, described)
            m2.X()
            if (m2.O) {
                m2.l(factory)
            } else {
                m2.g0()
            }
            H.d_2.O(m2, setPolicy, clearPolicy)
            H.d_2.O(m2, setLocals, locals3)
            if (m2.O || m2.J() != hash3) {
                A.o_2.r(hash3, m2, hash3, setHash)
            }
            H.d_2.O(m2, setModifier, materialized3)
            // Example: the inner circle is iconSize minus Spacing.iconInset, filled with a0.B.b of
            // textSecondary and 0.55, and holds the close glyph in surfaceVariant at
            // Spacing.wide().
            val circle = androidx.compose.foundation.a_2.a(
                androidx.compose.foundation.layout.c_2.h(companion, iconSize - Spacing.iconInset),
                a0.B.b(DsTheme.current().textSecondary, 0.55f),
                v.e_2.a
            )
            val circlePolicy = s.n_2.e(center, false)
            val hash4 = m2.P_3
            val locals4 = m2.m()
            val materialized4 = T.a_2.d(m2, circle)
            m2.X()
            if (m2.O) {
                m2.l(factory)
            } else {
                m2.g0()
            }
            H.d_2.O(m2, setPolicy, circlePolicy)
            H.d_2.O(m2, setLocals, locals4)
            if (m2.O || m2.J() != hash4) {
                A.o_2.r(hash4, m2, hash4, setHash)
            }
            H.d_2.O(m2, setModifier, materialized4)
            DsWidgets.icon(PhosphorIcons.close.lazyVector.getValue() as g0.g_2, null, DsTheme.current().surfaceVariant,
                Spacing.wide(), m2, 48, 4)
            m2.p(true)
            m2.p(true)
        }
        m2.p(false)
        m2.p(true)
        // focused is read only after the field is emitted, and its value alone decides whether the
        // block below is shown.
        val isFocused = focused.getValue() as Boolean
        // The block enters and leaves with focus; it receives onQueryChange and the focus manager.
        androidx.compose.animation.a_2.b(
            isFocused,
            null,
            m.E_2.a(Motion.slide(), 14).a(m.E_2.b(Motion.quick(), 2)),
            m.E_2.d(Motion.slide(), 14).a(m.E_2.c(Motion.fadeOut(), 2)),
            null,
            P.h_2.c(-1706203428, SlotContent(onQueryChange, 1, focusManager), m2),
            m2,
            1572870
        )
        m2.p(true)
    }
    val scope = m2.t()
    if (scope != null) {
        scope.d = SearchFieldRecompose(query, onQueryChange, modifier, placeholder, onSearch, enabled, changed, 0)
    }
}

/**
 * Section header with a title in overline style and a collapsible body. The header is tappable,
 * and shows a rotating chevron, only when `expanded` is true. Slots: text 1-3, modifier 4-6,
 * subtitle 7-9, expanded 10-12, enabled 13-15, onClick 16-18.
 */
fun ExpandableSection(
    text: String,
    modifier: T.p_2,
    subtitle: String?,
    expanded: Boolean,
    enabled: Boolean,
    onClick: O1.f_2,
    composer: H.m_2,
    changed: Int
) {
    val m2 = composer as H.q_2
    m2.W(549673481)
    val changed2 = if ((changed and 6) == 0) {
        (if (m2.f(text)) 4 else 2) or changed
    } else changed
    val changed3 = if ((changed and 0x30) == 0) {
        changed2 or (if (m2.f(modifier)) 32 else 16)
    } else changed2
    val changed4 = if ((changed and 0x180) == 0) {
        changed3 or (if (m2.f(subtitle)) 256 else 128)
    } else changed3
    val changed5 = if ((changed and 0xc00) == 0) {
        changed4 or (if (m2.g(expanded)) 2048 else 1024)
    } else changed4
    val changed6 = if ((changed and 0x6000) == 0) {
        changed5 or (if (m2.g(enabled)) 16384 else 8192)
    } else changed5
    val changed7 = if ((0x30000 and changed) == 0) {
        changed6 or (if (m2.h(onClick)) 131072 else 65536)
    } else changed6
    if ((0x12493 and changed7) == 74898 && m2.A()) {
        m2.O()
    } else {
        // The open state is saved per section title.
        val keys = arrayOf<Any?>("dsSection/" + text)
        // Example: text "Advanced" gives the key "dsSection/Advanced".
        m2.U(-1600207306)
        val expandedFlags = changed7 and 0x1c00
        // 16384 is code 4 in the enabled slot and 2048 is code 4 in the expanded slot.
        // InitialExpanded reads both.
        val changedInitial = ((0xe000 and changed7) == 16384) or (expandedFlags == 2048)
        var initialValue = m2.J()
        val empty = H.l_2.b
        if (changedInitial || initialValue == empty) {
            // InitialExpanded captures 0, enabled and expanded, and supplies the initial value for
            // the saved open state.
            initialValue = InitialExpanded(0, enabled, expanded)
            m2.d0(initialValue)
        }
        val initial = initialValue as O1.a_2
        m2.p(false)
        // The key includes only the title, so two sections with the same text share one open
        // state.
        val open = j0.f_2.W(keys, null, initial, m2, 0, 6) as H.h0_2
        // Example: the chevron turns to 90 while open and back to 0 when closed.
        val rotationTarget = if (open.getValue() as Boolean) 90.0f else 0.0f
        // The rotation moves toward its target with Motion.slide() under ds-cl-chev, through the
        // same n.h_2.b call the empty-state fade uses.
        val rotation = n.h_2.b(rotationTarget, Motion.slide(), "ds-cl-chev", m2, 3072, 20)
        val fill: FillElement = androidx.compose.foundation.layout.c_2.a
        val filled = modifier.h(fill)
        val top = s.j_2.c
        // The outer column stacks the header row and then the animated body, both on the filled
        // caller's modifier.
        val columnPolicy = s.t_2.a(top, T.b_2.n, m2, 0)
        val hash = m2.P_3
        val locals = m2.m()
        val materialized = T.a_2.d(m2, filled)
        val factory = r0.j_2.b
        m2.X()
        if (m2.O) {
            m2.l(factory)
        } else {
            m2.g0()
        }
        val setPolicy = r0.j_2.f
        H.d_2.O(m2, setPolicy, columnPolicy)
        val setLocals = r0.j_2.e
        H.d_2.O(m2, setLocals, locals)
        val setHash = r0.j_2.g
        if (m2.O || m2.J() != hash) {
            A.o_2.r(hash, m2, hash, setHash)
        }
        val setModifier = r0.j_2.d
        H.d_2.O(m2, setModifier, materialized)
        m2.U(1169255130)
        val companion = T.p_2.Companion
        // The header chain starts from the bare FillElement with Spacing.tight() padding, not from
        // the caller's modifier, which stays on the outer column.
        var header = androidx.compose.foundation.layout.b_2.i(fill, 0.0f, Spacing.tight(), 0.0f, 0.0f, 13)
        m2.U(1169255314)
        // Without `expanded` the header is neither pressable nor given the Dimens.minHeight floor,
        // and no chevron is drawn.
        if (expanded) {
            m2.U(-1139725517)
            val changedOpen = m2.f(open)
            var toggleValue = m2.J()
            if (changedOpen || toggleValue == empty) {
                // ToggleState captures 0 and the open state. It is rebuilt when m2.f reports a
                // different state object.
                toggleValue = ToggleState(0, open)
                m2.d0(toggleValue)
            }
            val toggle = toggleValue as O1.a_2
            m2.p(false)
            // Order: the pressable wrapper comes first, and the Dimens.minHeight floor is applied
            // to its result.
            header = androidx.compose.foundation.layout.c_2.e(
                DsWidgets.pressableModifier(header, toggle, false, null, y0.j_2(0), 0.0f, 246),
                Dimens.minHeight,
                0.0f,
                2
            )
        }
        m2.p(false)
        m2.p(false)
        m2.U(1169259772)
        // ExpandSemantics reads `expanded` and `open`, so a change in either rebuilds it.
        val changedSemantics = (expandedFlags == 2048) or m2.f(open)
        var semanticsValue = m2.J()
        if (changedSemantics || semanticsValue == empty) {
            semanticsValue = ExpandSemantics(expanded, open, 0)
            m2.d0(semanticsValue)
        }
        val semantics = semanticsValue as O1.c_2
        m2.p(false)
        val described = y0.o_2.a(header, false, semantics)
        val centerVertically = T.b_2.l
        val rowPolicy = s.j0_2.a(s.j_2.a, centerVertically, m2, 48)
        val hash2 = m2.P_3
        val locals2 = m2.m()
        val materialized2 = T.a_2.d(m2, described)
        m2.X()
        if (m2.O) {
            m2.l(factory)
        } else {
            m2.g0()
        }
        H.d_2.O(m2, setPolicy, rowPolicy)
        H.d_2.O(m2, setLocals, locals2)
        if (m2.O || m2.J() != hash2) {
            A.o_2.r(hash2, m2, hash2, setHash)
        }
        H.d_2.O(m2, setModifier, materialized2)
        val titleModifier = androidx.compose.foundation.layout.b_2.h(s.l0_2.a(companion, 1.0f), 0.0f, Spacing.small(), 1)
        val overlineStyle = DsWidgets.typography().overline
        val titleColor = DsTheme.current().textSecondary
        // The title uses the overline style in textSecondary with the text slot flags, and carries
        // weight 1.0 with Spacing.small() padding.
        K1_2.b(text, titleModifier, titleColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
            overlineStyle, m2, changed7 and 0xe, 0, 65528)
        m2.U(-1139712372)
        if (expanded) {
            // The icon-set rule matches ListItem's chevron: only "phosphor" picks the Phosphor
            // caret.
            val chevron = if (DsTheme.current().prefs.iconSet == "phosphor") {
                PhosphorIcons.caretRight.lazyVector.getValue() as g0.g_2
            } else {
                DsIcons.chevronRight()
            }
            m2.U(-1139710410)
            val changedRotation = m2.f(rotation)
            var layerValue = m2.J()
            if (changedRotation || layerValue == empty) {
                // AnimatedLayer gets rotation and 0 here, while EmptyStateCard passes its alpha
                // with 1.
                layerValue = AnimatedLayer(rotation, 0)
                m2.d0(layerValue)
            }
            val layer = layerValue as O1.c_2
            m2.p(false)
            DsWidgets.icon(
                chevron,
                androidx.compose.foundation.layout.b_2.h(androidx.compose.ui.graphics.a_2.a(companion, layer), Spacing.regular(), 0.0f, 2),
                DsTheme.current().textSecondary,
                Spacing.wide() + Spacing.iconInset,
                m2,
                48,
                0
            )
        }
        m2.p(false)
        m2.p(true)
        // The body's visibility follows the saved open state, not the `expanded` parameter.
        androidx.compose.animation.a_2.c(
            open.getValue() as Boolean,
            null,
            m.E_2.a(Motion.slide(), 14).a(m.E_2.b(Motion.quick(), 2)),
            m.E_2.d(Motion.slide(), 14).a(m.E_2.c(Motion.fadeOut(), 2)),
            null,
            P.h_2.c(1816827515, SlotContent(subtitle, onClick), m2),
            m2,
            1572870
        )
        m2.p(true)
    }
    val scope = m2.t()
    if (scope != null) {
        scope.d = SectionRowRecompose(text, modifier, subtitle, expanded, enabled, onClick, changed)
    }
}

/**
 * Sheet with a drag handle, zero elevation and a themed scrim; `onDismissRequest` is the first
 * argument of E.P0_2.a. Slots: onDismissRequest 1-3, modifier 4-6, content 7-9.
 */
fun BottomSheet(onDismissRequest: O1.a_2, modifier: T.p_2, content: P.b_2, composer: H.m_2, changed: Int) {
    val m2 = composer as H.q_2
    m2.W(1708619355)
    val changed2 = if ((changed and 6) == 0) {
        (if (m2.h(onDismissRequest)) 4 else 2) or changed
    } else changed
    val changed3 = if ((changed and 0x30) == 0) {
        changed2 or (if (m2.f(modifier)) 32 else 16)
    } else changed2
    val changed4 = if ((changed and 0x180) == 0) {
        changed3 or (if (m2.h(content)) 256 else 128)
    } else changed3
    // Three slots: 146 is 0x92, so all three must hold code 2 and bit 0 must be clear.
    if ((changed4 and 0x93) == 146 && m2.A()) {
        m2.O()
    } else {
        val scrimOverride = DsTheme.current().prefs.scrimColor
        // A scrimColor pref is used as given. Otherwise a0.B.b is combined with 0.6 on dark themes
        // or 0.4 on light ones.
        val scrim: Long = if (scrimOverride != null) {
            a0.k0_2.c(scrimOverride.toInt())
        } else {
            a0.B.b(a0.B.b, if (DsTheme.current().isDark) 0.6f else 0.4f)
        }
        // E.P0_2.f is called with true and flags 6 and 2. Its result goes to E.P0_2.a as the third
        // argument.
        val sheetState = E.P0_2.f(true, m2, 6, 2)
        val dark = DsTheme.current().isDark
        // variant comes from j0.f_2.y(1, 0, 2); SegmentedControl calls the same function with 2 as
        // its first argument.
        val variant = j0.f_2.y(1, 0, 2)
        // Container by variant: 0 gives background. 1 gives background on light themes and surface
        // on dark ones. Any other value gives surfaceVariant on dark themes and surface on light
        // ones.
        val container: Long = if (variant != 0) {
            if (variant != 1) {
                if (dark) DsTheme.current().surfaceVariant else DsTheme.current().surface
            } else if (!dark) {
                DsTheme.current().background
            } else {
                DsTheme.current().surface
            }
        } else {
            DsTheme.current().background
        }
        // The content color is always textPrimary, independent of variant and theme darkness.
        val contentColor = DsTheme.current().textPrimary
        // Only the pref value "continuous" builds a SheetCornerShape from sheetRadius; anything
        // else uses the theme's sheetShape.
        val shape: a0.q0_2 = if (DsTheme.current().prefs.cornerStyle == "continuous") {
            // SheetCornerShape gets sheetRadius and 6 and is typed as a0.q0_2, like sheetShape.
            SheetCornerShape(DsTheme.current().shapes.sheetRadius, 6)
        } else {
            DsTheme.current().shapes.sheetShape
        }
        val elevation = 0.0f
        // Flags: the onDismissRequest and modifier slots pass through at bits 1-6, with 0x30c00000
        // added. SheetSlots.dragHandle is the tenth argument, and content is reached only through
        // SheetContent.
        E.P0_2.a(onDismissRequest, modifier, sheetState, 0.0f, shape, container, contentColor, elevation, scrim, SheetSlots.dragHandle,
            null, null, P.h_2.c(885085534, SheetContent(content, 3), m2), m2,
            (changed4 and 0xe) or 0x30c00000 or (changed4 and 0x70), 384, 3080)
    }
    val scope = m2.t()
    if (scope != null) {
        // SheetRecompose receives changed and 0 first, then onDismissRequest, content and
        // modifier, an order that differs from the parameter list.
        scope.d = SheetRecompose(changed, 0, onDismissRequest, content, modifier)
    }
}

/**
 * Takes no content parameters; m2.f(null) still fills the first slot, so the skip test has a code
 * to read.
 */
fun Placeholder(composer: H.m_2, changed: Int) {
    val m2 = composer as H.q_2
    m2.W(439080902)
    val changed2 = if ((changed and 6) == 0) {
        (if (m2.f(null)) 4 else 2) or changed
    } else changed
    // Only a skipped group completes; any other call throws.
    if ((changed2 and 3) != 2 || !m2.A()) {
        throw NullPointerException()
    }
    m2.O()
    val scope = m2.t()
    if (scope != null) {
        scope.d = StatelessRestart(changed, 2)
    }
}

/**
 * Toggle row whose whole surface flips `mode` through HapticToggle; the switch at the end only
 * displays it. Slots: text 1-3, mode 4-6, onClick 7-9, modifier 10-12, subtitle 13-15, enabled
 * 16-18.
 */
fun SwitchRow(text: String, mode: Boolean, onClick: O1.c_2, modifier: T.p_2, subtitle: String?, enabled: Boolean, composer: H.m_2, changed: Int) {
    val m2 = composer as H.q_2
    m2.W(-2047585027)
    val changed2 = if ((changed and 6) == 0) {
        (if (m2.f(text)) 4 else 2) or changed
    } else changed
    val changed3 = if ((changed and 0x30) == 0) {
        changed2 or (if (m2.g(mode)) 32 else 16)
    } else changed2
    val changed4 = if ((changed and 0x180) == 0) {
        changed3 or (if (m2.h(onClick)) 256 else 128)
    } else changed3
    val changed5 = if ((changed and 0xc00) == 0) {
        changed4 or (if (m2.f(modifier)) 2048 else 1024)
    } else changed4
    val changed6 = if ((changed and 0x6000) == 0) {
        changed5 or (if (m2.f(subtitle)) 16384 else 8192)
    } else changed5
    val changed7 = if ((0x30000 and changed) == 0) {
        changed6 or (if (m2.g(enabled)) 131072 else 65536)
    } else changed6
    if ((0x12493 and changed7) == 74898 && m2.A()) {
        m2.O()
    } else {
        val view = m2.k(s0.e0_2.f) as View
        m2.U(867974381)
        var value = m2.J()
        val empty = H.l_2.b
        if (value == empty) {
            value = r.k_2()
            m2.d0(value)
        }
        val interactionSource = value as r.k_2
        m2.p(false)
        // The row chain is FillElement, ListRowElement and then a clip to DsShapes.row(). The
        // toggle and the press scale are added on top of the clipped chain.
        val clipped = X.d_2.j(modifier.h(androidx.compose.foundation.layout.c_2.a).h(ListRowElement()), DsShapes.row())
        // y0.j_2(2) is the role for the toggleable. SegmentedControl uses 4, and the clickables in
        // this file use 0.
        val role = y0.j_2(2)
        m2.U(867980209)
        // 256 is code 4 in the onClick slot. The haptic wrapper is rebuilt when that slot or the
        // view changes.
        val changedToggle = ((changed7 and 0x380) == 256) or m2.h(view)
        var toggleValue = m2.J()
        if (changedToggle || toggleValue == empty) {
            // HapticToggle receives the view, onClick and 0, and it is the callback the toggleable
            // invokes.
            toggleValue = HapticToggle(view, onClick, 0)
            m2.d0(toggleValue)
        }
        val toggle = toggleValue as O1.c_2
        m2.p(false)
        // The toggleable gets mode as its current value, along with the shared interaction source,
        // enabled and the haptic toggle.
        val toggleable = androidx.compose.foundation.selection.b_2.a(clipped, mode, interactionSource, null, enabled, role, toggle)
        // The press scale reuses the toggleable's interaction source and takes enabled, as in
        // ListItem.
        val pressed = T.a_2.b(toggleable, PressScaleModifier(0, interactionSource, enabled))
        val padded = androidx.compose.foundation.layout.b_2.g(
            androidx.compose.foundation.layout.c_2.e(pressed, if (subtitle != null) RowHeights.twoLine else RowHeights.single, 0.0f, 2),
            Spacing.regular(),
            Spacing.regular()
        )
        val centerVertically = T.b_2.l
        val rowPolicy = s.j0_2.a(s.j_2.a, centerVertically, m2, 48)
        val hash = m2.P_3
        val locals = m2.m()
        val materialized = T.a_2.d(m2, padded)
        val factory = r0.j_2.b
        m2.X()
        if (m2.O) {
            m2.l(factory)
        } else {
            m2.g0()
        }
        val setPolicy = r0.j_2.f
        H.d_2.O(m2, setPolicy, rowPolicy)
        val setLocals = r0.j_2.e
        H.d_2.O(m2, setLocals, locals)
        val setHash = r0.j_2.g
        if (m2.O || m2.J() != hash) {
            A.o_2.r(hash, m2, hash, setHash)
        }
        val setModifier = r0.j_2.d
        H.d_2.O(m2, setModifier, materialized)
        // The text column takes weight 1.0 and Spacing.wide() as the third padding value with mask
        // 11.
        val textColumn = androidx.compose.foundation.layout.b_2.i(s.l0_2.a(T.p_2.Companion, 1.0f), 0.0f, 0.0f, Spacing.wide(), 0.0f, 11)
        val columnPolicy = s.t_2.a(s.j_2.d, T.b_2.n, m2, 6)
        val hash2 = m2.P_3
        val locals2 = m2.m()
        val materialized2 = T.a_2.d(m2, textColumn)
        m2.X()
        if (m2.O) {
            m2.l(factory)
        } else {
            m2.g0()
        }
        H.d_2.O(m2, setPolicy, columnPolicy)
        H.d_2.O(m2, setLocals, locals2)
        if (m2.O || m2.J() != hash2) {
            A.o_2.r(hash2, m2, hash2, setHash)
        }
        H.d_2.O(m2, setModifier, materialized2)
        val bodyStyle = DsWidgets.typography().body
        K1_2.b(text, null, if (enabled) DsTheme.current().textPrimary else DsTheme.current().textSecondary, 0L, null,
            null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyStyle, m2, changed7 and 0xe, 0, 65530)
        m2.U(341606257)
        if (subtitle != null) {
            val labelStyle = DsWidgets.typography().label
            // Flags: the subtitle slot (bits 13-15) shifted right by 12 becomes slot 0.
            K1_2.b(subtitle, null, DsTheme.current().textSecondary, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                0, 0, null, labelStyle, m2, (changed7 shr 12) and 0xe, 0, 65530)
        }
        m2.p(false)
        m2.p(true)
        // The switch receives null in place of a callback, so changes come only from the row's
        // toggleable. Flags: mode (bits 4-6) shifted right by 3 becomes slot 0, plus 0x30, and
        // enabled (bits 16-18) shifted right by 6 lands at bits 10-12.
        DsWidgets.toggleSwitch(mode, null, enabled, m2, ((changed7 shr 3) and 0xe) or 0x30 or ((changed7 shr 6) and 0x1c00))
        m2.p(true)
    }
    val scope = m2.t()
    if (scope != null) {
        // SectionRowRecompose is also used by ExpandableSection; here it gets the six row
        // arguments and the original changed.
        scope.d = SectionRowRecompose(text, mode, onClick, modifier, subtitle, enabled, changed)
    }
}

/**
 * Row of `count` segments with an indicator drawn behind the selected one. A count of 0 or less
 * draws only the track. Slots: count 1-3, selectedIndex 4-6, onClick 7-9, modifier 10-12, a
 * constant true 13-15, content 16-18.
 */
fun SegmentedControl(count: Int, selectedIndex: Int, onClick: O1.c_2, modifier: T.p_2, content: P.b_2, composer: H.m_2, changed: Int) {
    val m2 = composer as H.q_2
    m2.W(1323070357)
    val changed2 = if ((changed and 6) == 0) {
        (if (m2.d(count)) 4 else 2) or changed
    } else changed
    val changed3 = if ((changed and 0x30) == 0) {
        changed2 or (if (m2.d(selectedIndex)) 32 else 16)
    } else changed2
    val changed4 = if ((changed and 0x180) == 0) {
        changed3 or (if (m2.h(onClick)) 256 else 128)
    } else changed3
    val changed5 = if ((changed and 0xc00) == 0) {
        changed4 or (if (m2.f(modifier)) 2048 else 1024)
    } else changed4
    val changed6 = if ((changed and 0x6000) == 0) {
        // This slot is filled from the literal true, so its code depends only on m2.g for that
        // constant.
        changed5 or (if (m2.g(true)) 16384 else 8192)
    } else changed5
    val changed7 = if ((0x30000 and changed) == 0) {
        changed6 or (if (m2.h(content)) 131072 else 65536)
    } else changed6
    if ((0x12493 and changed7) == 74898 && m2.A()) {
        m2.O()
    } else {
        val view = m2.k(s0.e0_2.f) as View
        m2.U(-286185252)
        var value = m2.J()
        val empty = H.l_2.b
        if (value == empty) {
            // Segment bounds are kept per index for the life of this call site.
            // SegmentBoundsRecorder fills the entry for each index.
            value = R.B<Any?, Any?>()
            m2.d0(value)
        }
        @Suppress("UNCHECKED_CAST")
        val bounds = value as R.B<Any?, Any?>
        var offsetValue = o.s_2.b(m2, false, -286183010)
        if (offsetValue == empty) {
            // Offset and width start at 0, so there is no indicator width until bounds are known.
            offsetValue = n.e_2.a(0.0f)
            m2.d0(offsetValue)
        }
        val indicatorOffset = offsetValue as n.d_2
        var widthValue = o.s_2.b(m2, false, -286181698)
        if (widthValue == empty) {
            widthValue = n.e_2.a(0.0f)
            m2.d0(widthValue)
        }
        val indicatorWidth = widthValue as n.d_2
        var placedValue = o.s_2.b(m2, false, -286180219)
        if (placedValue == empty) {
            // placed starts false and is passed into IndicatorAnimation together with both
            // animatables.
            placedValue = H.d_2.H(false, H.a0_2.g)
            m2.d0(placedValue)
        }
        val placed = placedValue as H.h0_2
        m2.p(false)
        // This is null until the selected segment has recorded its bounds, for example on the
        // first pass or when selectedIndex is outside 0 until count.
        val selectedBounds = bounds.get(selectedIndex) as B1.k_2?
        val effectKey: Int = selectedIndex
        m2.U(-286176887)
        // IndicatorAnimation is rebuilt when the selected bounds, or either animatable object,
        // compare different.
        val changedAnimation = m2.f(selectedBounds) or m2.h(indicatorOffset) or m2.h(indicatorWidth)
        var effectValue = m2.J()
        if (changedAnimation || effectValue == empty) {
            // IndicatorAnimation gets the bounds, the offset, the width, the placed state and
            // null.
            effectValue = IndicatorAnimation(selectedBounds, indicatorOffset, indicatorWidth, placed, null)
            m2.d0(effectValue)
        }
        val effect = effectValue as O1.e_2
        m2.p(false)
        // The animation restarts when the selected index or its recorded bounds change.
        H.d_2.f(effectKey, selectedBounds, effect, m2)
        val track = DsTheme.current().surfaceVariant
        val indicatorColor: Long
        // Light themes always use surface. On dark themes variant 0 gives surface, 1 gives
        // surfaceVariant, and any other value gives a0.k0_2.p of surfaceVariant and textPrimary at
        // 0.065.
        if (DsTheme.current().isDark) {
            val dark = DsTheme.current().isDark
            val variant = j0.f_2.y(2, 0, 2)
            indicatorColor = if (variant != 0) {
                if (variant != 1) {
                    if (dark) {
                        a0.k0_2.p(DsTheme.current().surfaceVariant, DsTheme.current().textPrimary, 0.065f)
                    } else {
                        DsTheme.current().background
                    }
                } else if (dark) {
                    DsTheme.current().surfaceVariant
                } else {
                    DsTheme.current().surface
                }
            } else {
                DsTheme.current().surface
            }
        } else {
            indicatorColor = DsTheme.current().surface
        }
        val companion = T.p_2.Companion
        m2.U(-286163743)
        // IndicatorDrawer captures all four values, so any change in them rebuilds it.
        val changedDraw = m2.e(track) or m2.h(indicatorWidth) or m2.h(indicatorOffset) or m2.e(indicatorColor)
        var drawValue = m2.J()
        if (changedDraw || drawValue == empty) {
            drawValue = IndicatorDrawer(track, indicatorWidth, indicatorOffset, indicatorColor)
            m2.d0(drawValue)
        }
        val drawIndicator = drawValue as O1.c_2
        m2.p(false)
        val indicator = androidx.compose.ui.draw.a_2.a(companion, drawIndicator)
        m2.U(-286142319)
        val styled = W1.C.F(modifier, W1.C.W(m2))
        m2.p(false)
        // The indicator drawing is appended after W1.C.F styles the caller's modifier, and u.a_2.b
        // is set on the result through y0.o_2.a.
        val container = y0.o_2.a(styled.h(indicator), false, u.a_2.b)
        val centerVertically = T.b_2.l
        val rowPolicy = s.j0_2.a(s.j_2.a, centerVertically, m2, 48)
        val hash = m2.P_3
        val locals = m2.m()
        val materialized = T.a_2.d(m2, container)
        val factory = r0.j_2.b
        m2.X()
        if (m2.O) {
            m2.l(factory)
        } else {
            m2.g0()
        }
        H.d_2.O(m2, r0.j_2.f, rowPolicy)
        H.d_2.O(m2, r0.j_2.e, locals)
        val setHash = r0.j_2.g
        if (m2.O || m2.J() != hash) {
            A.o_2.r(hash, m2, hash, setHash)
        }
        H.d_2.O(m2, r0.j_2.d, materialized)
        m2.U(-1271722252)
        var index = 0
        // Example: count = 3 emits indices 0, 1 and 2, while a count of 0 or less emits no segment
        // groups.
        while (index < count) {
            // Each segment's group is keyed by its index, so segment state stays with its
            // position.
            m2.S(-1271721477, index)
            // Example: selectedIndex = 1 marks only index 1 as selected; an index outside 0 until
            // count marks none.
            val isSelected = index == selectedIndex
            m2.U(-1271719895)
            var sourceValue = m2.J()
            if (sourceValue == empty) {
                sourceValue = r.k_2()
                m2.d0(sourceValue)
            }
            val interactionSource = sourceValue as r.k_2
            m2.p(false)
            // Each segment starts from a fresh companion modifier with a height floor of 40.
            val sized = androidx.compose.foundation.layout.c_2.e(T.p_2.Companion, 40.0f, 0.0f, 2)
            m2.U(-1271715871)
            val changedIndex = m2.d(index)
            var boundsValue = m2.J()
            if (changedIndex || boundsValue == empty) {
                // SegmentBoundsRecorder captures the shared bounds map and this index, and it is
                // rebuilt when m2.d reports a different index.
                boundsValue = SegmentBoundsRecorder(bounds, index)
                m2.d0(boundsValue)
            }
            val recordBounds = boundsValue as O1.c_2
            m2.p(false)
            // Bounds are recorded through a_2.d on the sized modifier, before the click, semantics
            // and padding are added.
            val positioned = androidx.compose.ui.layout.a_2.d(sized, recordBounds)
            val role = y0.j_2(4)
            m2.U(-1271711946)
            // SegmentClick captures isSelected, view, onClick and index. 256 is code 4 in the
            // onClick slot.
            val changedClick = m2.g(isSelected) or m2.h(view) or ((changed7 and 0x380) == 256) or m2.d(index)
            var clickValue = m2.J()
            if (changedClick || clickValue == empty) {
                val segmentClick = SegmentClick(isSelected, view, onClick, index, 0)
                m2.d0(segmentClick)
                clickValue = segmentClick
            }
            val click = clickValue as O1.a_2
            m2.p(false)
            // The clickable gets false, role y0.j_2(4) and mask 12, the same call shape
            // SelectableChip uses with role 0.
            val clickable = androidx.compose.foundation.a_2.c(positioned, interactionSource, null, false, role, click, 12)
            m2.U(-1271709288)
            val changedSelected = m2.g(isSelected)
            var semanticsValue = m2.J()
            if (changedSelected || semanticsValue == empty) {
                // SelectedSemantics captures 0 and isSelected, and is rebuilt when m2.g reports
                // that isSelected changed.
                semanticsValue = SelectedSemantics(0, isSelected)
                m2.d0(semanticsValue)
            }
            val semantics = semanticsValue as O1.c_2
            m2.p(false)
            // The padding is Spacing.tight() then Spacing.regular(), applied outside the semantics
            // block.
            val padded = androidx.compose.foundation.layout.b_2.g(y0.o_2.a(clickable, false, semantics), Spacing.tight(), Spacing.regular())
            val segmentPolicy = s.n_2.e(T.b_2.f, false)
            val segmentHash = m2.P_3
            val segmentLocals = m2.m()
            val segmentMaterialized = T.a_2.d(m2, padded)
            val segmentFactory = r0.j_2.b
            m2.X()
            if (m2.O) {
                m2.l(segmentFactory)
            } else {
                m2.g0()
            }
            H.d_2.O(m2, r0.j_2.f, segmentPolicy)
            H.d_2.O(m2, r0.j_2.e, segmentLocals)
            val segmentSetHash = r0.j_2.g
            if (m2.O || m2.J() != segmentHash) {
                A.o_2.r(segmentHash, m2, segmentHash, segmentSetHash)
            }
            H.d_2.O(m2, r0.j_2.d, segmentMaterialized)
            // Flags: the content slot (bits 16-18) shifted right by 9 lands at bits 7-9.
            content.a(index, isSelected, m2, (changed7 shr 9) and 0x380)
            m2.p(true)
            m2.p(false)
            index++
        }
        m2.p(false)
        m2.p(true)
    }
    val scope = m2.t()
    if (scope != null) {
        scope.d = SegmentedControlRecompose(count, selectedIndex, onClick, modifier, content, changed)
    }
}

/**
 * App bar with an optional back button, a title in heading style and an actions row. The title
 * switches to headingCompact when a back button is present. Slots: text 1-3, modifier 4-6, onBack
 * 7-9, actions 10-12.
 */
fun TopAppBar(text: String, modifier: T.p_2, onBack: O1.a_2?, actions: O1.f_2, composer: H.m_2, changed: Int) {
    val m2 = composer as H.q_2
    m2.W(1887184827)
    val changed2 = if ((changed and 6) == 0) {
        (if (m2.f(text)) 4 else 2) or changed
    } else changed
    val changed3 = if ((changed and 0x30) == 0) {
        changed2 or (if (m2.f(modifier)) 32 else 16)
    } else changed2
    val changed4 = if ((changed and 0x180) == 0) {
        changed3 or (if (m2.h(onBack)) 256 else 128)
    } else changed3
    val changed5 = if ((changed and 0xc00) == 0) {
        changed4 or (if (m2.h(actions)) 2048 else 1024)
    } else changed4
    // 1170 is 0x492: four slots, all code 2.
    if ((changed5 and 0x493) == 1170 && m2.A()) {
        m2.O()
    } else {
        val filled = modifier.h(androidx.compose.foundation.layout.c_2.a)
        // The bar has a RowHeights.topBar height floor on the filled caller's modifier, with
        // Spacing.small() padding and mask 2.
        val bar = androidx.compose.foundation.layout.b_2.h(
            androidx.compose.foundation.layout.c_2.e(filled, RowHeights.topBar, 0.0f, 2),
            Spacing.small(),
            0.0f,
            2
        )
        val centerVertically = T.b_2.l
        val rowPolicy = s.j0_2.a(s.j_2.a, centerVertically, m2, 48)
        val hash = m2.P_3
        val locals = m2.m()
        val materialized = T.a_2.d(m2, bar)
        val factory = r0.j_2.b
        m2.X()
        if (m2.O) {
            m2.l(factory)
        } else {
            m2.g0()
        }
        H.d_2.O(m2, r0.j_2.f, rowPolicy)
        H.d_2.O(m2, r0.j_2.e, locals)
        val setHash = r0.j_2.g
        if (m2.O || m2.J() != hash) {
            A.o_2.r(hash, m2, hash, setHash)
        }
        H.d_2.O(m2, r0.j_2.d, materialized)
        // rowScope is the fixed s.m0_2.a value handed to actions as its receiver.
        val rowScope = s.m0_2.a
        m2.U(1230508145)
        if (onBack != null) {
            val backIcon = DsIcons.arrowBack()
            // The back button gets onBack, the literal "Back" and accent. Flags: the onBack slot
            // (bits 7-9) shifted right by 6 becomes slot 0, plus 0x30.
            DsWidgets.iconButton(onBack, "Back", null, false, DsTheme.current().accent, false, null, null, backIcon, m2,
                ((changed5 shr 6) and 0xe) or 0x30, 236)
        }
        m2.p(false)
        // Example: onBack = null gives the heading style and Spacing.wide() as the first padding
        // value; a back button switches them to headingCompact and Spacing.regular().
        val titleStyle = if (onBack == null) DsWidgets.typography().heading else DsWidgets.typography().headingCompact
        val titleModifier = androidx.compose.foundation.layout.b_2.g(
            s.l0_2.a(T.p_2.Companion, 1.0f),
            if (onBack != null) Spacing.regular() else Spacing.wide(),
            Spacing.regular()
        )
        m2.U(1230518730)
        var semanticsValue = m2.J()
        if (semanticsValue == H.l_2.b) {
            // StaticSemantics(10) captures nothing, so it is cached once and applied to the title
            // modifier.
            semanticsValue = StaticSemantics(10)
            m2.d0(semanticsValue)
        }
        val heading = semanticsValue as O1.c_2
        m2.p(false)
        // The title uses titleStyle with the text slot flags (bits 1-3) and carries the heading
        // semantics through y0.o_2.a.
        K1_2.b(text, y0.o_2.a(titleModifier, false, heading), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
            0, null, titleStyle, m2, changed5 and 0xe, 0, 65532)
        // Flags: slot 0 holds 6 for rowScope, and the actions slot (bits 10-12) shifted right by 6
        // lands at bits 4-6.
        actions.invoke(rowScope, m2, 6 or ((changed5 shr 6) and 0x70))
        m2.p(true)
    }
    val scope = m2.t()
    if (scope != null) {
        scope.d = TopAppBarRecompose(text, modifier, onBack, actions, changed)
    }
}
