/*
 * Captures every argument of one UiComponentsKt.ActionButton call so that the call can be made
 * again later through the two-argument invoke. invoke casts its first argument to H.m_2 and passes
 * it as the composer, ignores the second argument, and returns B1.H_2.a after the call.
 */
package app.ui;

public final class ActionButtonLambda implements O1.e_2 {
    public final String text;
    public final O1.a_2 onClick;
    public final T.p_2 modifier;
    public final ButtonStyle style;
    public final String contentDescription;
    public final boolean enabled;
    public final String tooltip;
    public final g0.g_2 icon;
    public final int changed;
    public final int changed1;
    public final int id;

    public ActionButtonLambda(String text, O1.a_2 onClick, T.p_2 modifier, ButtonStyle style, String contentDescription, boolean enabled, String tooltip, g0.g_2 icon, int changed, int changed1, int id) {
        this.id = id;
        this.text = text;
        this.onClick = onClick;
        this.modifier = modifier;
        this.style = style;
        this.contentDescription = contentDescription;
        this.enabled = enabled;
        this.tooltip = tooltip;
        this.icon = icon;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        // Both branches make the same call, so id never changes the outcome. changed is combined
        // with 1 before going through H.d_2.R, so a stored changed of 4 is sent as R(5), while
        // changed1 is passed as stored.
        switch(this.id) {
            case 0: {
                UiComponentsKt.ActionButton(this.text, this.onClick, this.modifier, this.style, this.contentDescription, this.enabled, this.tooltip, this.icon, ((H.m_2)composer), H.d_2.R(this.changed | 1), this.changed1);
                return B1.H_2.a;
            }
            default: {
                UiComponentsKt.ActionButton(this.text, this.onClick, this.modifier, this.style, this.contentDescription, this.enabled, this.tooltip, this.icon, ((H.m_2)composer), H.d_2.R(this.changed | 1), this.changed1);
                return B1.H_2.a;
            }
        }
    }
}
