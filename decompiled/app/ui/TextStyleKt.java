/*
 * Returns text styles by calling ThemeHolder.current() on each call and reading one typography
 * field; the static block only sets defaultIndex to 0 and reads v.e_2.a into a local.
 */
package app.ui;

public abstract class TextStyleKt {
    public static final int defaultIndex;

    static {
        defaultIndex = 0;
        v.d_2 baseStyle = v.e_2.a;
    }

    public static final v.d_2 bodyStyle() {
        return ThemeHolder.current().typography.body;
    }

    public static final v.d_2 labelStyle() {
        return ThemeHolder.current().typography.label;
    }

    public static final v.d_2 titleStyle() {
        return ThemeHolder.current().typography.title;
    }
}
