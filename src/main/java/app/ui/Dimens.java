/*
 * Spacing constants; smallPadding also sets the border width in BorderedSurfaceLambda.
 */
package app.ui;

public abstract class Dimens {
    public static final float largePadding = 2;
    public static final float smallPadding = 1;
}
