/*
 * Holds three fixed float size constants, with no behaviour of their own.
 */
package app.ui;

public abstract class Sizes {

    public static final float smallSize = 52;
    public static final float mediumSize = 58;
    public static final float largeSize = 44;

    public Sizes() {
    }

}
