package app.ui;

/**
 * Captures one UiComponentsKt.MenuItem call, with click handler, label, long color, enabled and
 * selected flags, and the leading and trailing content, and replays it with the composer passed to
 * invoke. There is no id switch, so every invoke makes the same call.
 */
public final class MenuItemLambda implements O1.e_2 {
    public final O1.a_2 onClick;
    public final String label;
    public final T.p_2 modifier;
    public final long color;
    public final boolean enabled;
    public final boolean selected;
    public final String description;
    public final O1.e_2 leading;
    public final g0.g_2 trailing;
    public final int changed;
    public final int changed1;

    public MenuItemLambda(O1.a_2 onClick, String label, T.p_2 modifier, boolean enabled, long color, boolean selected, String description, O1.e_2 leading, g0.g_2 trailing, int changed, int changed1) {
        this.onClick = onClick;
        this.label = label;
        this.modifier = modifier;
        this.color = color;
        this.enabled = enabled;
        this.selected = selected;
        this.description = description;
        this.leading = leading;
        this.trailing = trailing;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        // Arguments go out in constructor order, enabled before color, which differs from the
        // field declaration order; changed gains bit 0 via | 1 before H.d_2.R.
        UiComponentsKt.MenuItem(this.onClick, this.label, this.modifier, this.enabled, this.color, this.selected, this.description, this.leading, this.trailing, ((H.m_2)composer), H.d_2.R(this.changed | 1), this.changed1);
        return B1.H_2.a;
    }
}
