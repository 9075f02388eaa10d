/*
 * Derives the UI's text styles from TypeScale size specs, three font families and one font scale.
 * The constructor builds a fixed set of styles once, and textStyleFor builds a fresh one from a
 * string key. Both go through createStyle, which scales the sizes, adjusts letter spacing and may
 * swap the family for one chosen by FontResolver.
 */
package app.ui;

import java.util.HashMap;

public final class TextStyles {
    public final F0.s_2 headingFont;
    public final F0.s_2 bodyFont;
    public final F0.s_2 buttonFont;
    /**
     * Multiplies font size, line height and letter spacing in every style. It is not applied to
     * the size checked against the letter-spacing threshold of 14, which uses the unscaled size.
     */
    public final float fontScale;
    public final A0.V_2 displayLargeStyle;
    public final A0.V_2 displayStyle;
    public final A0.V_2 headlineStyle;
    public final A0.V_2 titleStyle;
    public final A0.V_2 headingStyle;
    public final A0.V_2 subtitleStyle;
    public final A0.V_2 bodyStyle;
    public final A0.V_2 subheadingStyle;
    public final A0.V_2 bodySmallStyle;
    public final A0.V_2 captionStyle;
    public final A0.V_2 buttonStyle;

    public TextStyles(F0.s_2 headingFont, F0.s_2 bodyFont, F0.s_2 buttonFont, float fontScale) {
        this.headingFont = headingFont;
        this.bodyFont = bodyFont;
        this.buttonFont = buttonFont;
        this.fontScale = fontScale;
        this.displayLargeStyle = createStyle(TypeScale.largeTitle, headingFont);
        this.displayStyle = createStyle(TypeScale.title1, headingFont);
        this.headlineStyle = createStyle(TypeScale.title2, headingFont);
        this.titleStyle = createStyle(TypeScale.title3, headingFont);
        this.headingStyle = createStyle(TypeScale.headline, headingFont);
        this.subtitleStyle = createStyle(TypeScale.bodyLarge, bodyFont);
        this.bodyStyle = createStyle(TypeScale.callout, bodyFont);
        this.subheadingStyle = createStyle(TypeScale.subhead, bodyFont);
        this.bodySmallStyle = createStyle(TypeScale.footnote, bodyFont);
        this.captionStyle = createStyle(TypeScale.caption1, bodyFont);
        createStyle(TypeScale.caption2, buttonFont);
        // The stored button style is built from sectionHeader with the body font, unlike
        // textStyleFor("button"), which uses its own spec and the button font.
        this.buttonStyle = createStyle(TypeScale.sectionHeader, bodyFont);
    }

    /**
     * Unknown keys return null, and a null key throws NullPointerException from the String switch.
     * "secondary" and "bodySmall" map to the same footnote spec.
     */
    public final A0.V_2 textStyleFor(String str) {
        TextSpec defaultSpec = TypeScale.largeTitle;
        TextSpec spec;
        switch (str) {
            case "button":
                spec = new TextSpec(16.0f, 20.0f, -0.18f, 600);
                break;
            case "secondary":
                spec = TypeScale.footnote;
                break;
            case "body":
                spec = TypeScale.callout;
                break;
            case "label":
                spec = new TextSpec(13.0f, 18.0f, -0.04f, 500);
                break;
            case "title":
                spec = TypeScale.title3;
                break;
            case "caption":
                spec = TypeScale.caption1;
                break;
            case "heading":
                spec = TypeScale.headline;
                break;
            case "bodySmall":
                spec = TypeScale.footnote;
                break;
            case "display":
                spec = TypeScale.title1;
                break;
            default:
                spec = null;
                break;
        }
        if (spec == null) {
            return null;
        }
        // Picks the family: button and label use buttonFont, title, heading and display use
        // headingFont, and every other known key uses bodyFont.
        switch (str) {
            case "button":
                return createStyle(spec, this.buttonFont);
            case "label":
                return createStyle(spec, this.buttonFont);
            case "title":
                return createStyle(spec, this.headingFont);
            case "heading":
                return createStyle(spec, this.headingFont);
            case "display":
                return createStyle(spec, this.headingFont);
            default:
                return createStyle(spec, this.bodyFont);
        }
    }

    public final A0.V_2 createStyle(TextSpec spec, F0.s_2 family) {
        // For example, a spec with size 16 and line height 20 at fontScale 1.25 gives a size of 20
        // and a line height of 25.
        long fontSize = Q1.a_2.T(4294967296L, spec.fontSize * this.fontScale);
        long lineHeight = Q1.a_2.T(4294967296L, spec.lineHeight * this.fontScale);
        F0.L_2 fontWeight = new F0.L_2(spec.fontWeight);
        TextSpec defaultSpec = TypeScale.largeTitle;
        float size = spec.fontSize;
        float letterSpacing = spec.letterSpacing;
        // Larger sizes get half the letter spacing
        if (TypeScale.resolveFontSize(size) > 14) {
            letterSpacing *= 0.5f;
        }
        long scaledLetterSpacing = Q1.a_2.T(4294967296L, letterSpacing * this.fontScale);
        HashMap cache = FontResolver.cache;
        F0.s_2 resolvedFamily = family;
        // The default family is swapped for the one resolved for this size, if that succeeds
        if (family != null && family == (F0.s_2) FontResolver.defaultFamily.getValue()) {
            Object result;
            try {
                result = FontResolver.familyFor(TypeScale.resolveFontSize(size));
            } catch (Throwable e) {
                result = Q1.a_2.B(e);
            }
            resolvedFamily = (F0.s_2) (result instanceof B1.n_2 ? resolvedFamily : result);
        }
        return new A0.V_2(0L, fontSize, fontWeight, resolvedFamily, null, scaledLetterSpacing, 0, lineHeight, 16645977);
    }
}
