package app.ui;

public final class StyleParams {
    public final String label;
    public final O1.a_2 shape;
    public final boolean visible;
    public final String indication;
    public final g0.g_2 icon;

    public StyleParams(int mask, O1.a_2 shape, String label, boolean z) {
        // bit 4 of the mask selects the default value for visible
        boolean z2 = (mask & 4) != 0 ? false : z;
        this.label = label;
        this.shape = shape;
        // Mask value 4 forces visible to false whatever z is. indication and icon are always null.
        this.visible = z2;
        this.indication = null;
        this.icon = null;
    }
}
