/*
 * Gives spacing values by calling ThemeHolder.current() on every call and returning one field of
 * its spacing, so each value follows whatever theme that call returns; defaultSpace is a constant
 * fixed at 2 in the static block.
 */
package app.ui;

public abstract class DimensionsKt {
    public static final float defaultSpace;

    static {
        defaultSpace = 2;
    }

    public static final float spaceLarge() {
        return ThemeHolder.current().spacing.large;
    }

    public static final float spaceMedium() {
        return ThemeHolder.current().spacing.medium;
    }

    public static final float spaceSmall() {
        return ThemeHolder.current().spacing.small;
    }

    public static final float spaceXLarge() {
        return ThemeHolder.current().spacing.xLarge;
    }

    public static final float spaceXSmall() {
        return ThemeHolder.current().spacing.xSmall;
    }
}
