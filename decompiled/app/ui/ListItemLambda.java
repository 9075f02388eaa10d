/*
 * Captures the arguments of one UiComponentsKt.ListItem call, including its click handler and
 * leading content lambda, and replays them when invoked with a composer. The constructor stores
 * each parameter in the field of the same name; invoke ignores its second argument and returns
 * B1.H_2.a.
 */
package app.ui;

public final class ListItemLambda implements O1.e_2 {
    public final String title;
    public final String subtitle;
    public final T.p_2 modifier;
    public final String supportingText;
    public final String trailingText;
    public final O1.a_2 onClick;
    public final O1.e_2 leading;
    public final int changed;
    public final int changed1;
    public final int id;

    public ListItemLambda(String title, String subtitle, T.p_2 modifier, String supportingText, String trailingText, O1.a_2 onClick, O1.e_2 leading, int changed, int changed1, int id) {
        this.title = title;
        this.subtitle = subtitle;
        this.modifier = modifier;
        this.supportingText = supportingText;
        this.trailingText = trailingText;
        this.onClick = onClick;
        this.leading = leading;
        this.changed = changed;
        this.changed1 = changed1;
        this.id = id;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        // Both branches are the same call, so the id stored last in the constructor has no effect;
        // changed gains bit 0 and goes through H.d_2.R, while changed1 is passed unchanged.
        switch(this.id) {
            case 0: {
                UiComponentsKt.ListItem(this.title, this.subtitle, this.modifier, this.supportingText, this.trailingText, this.onClick, this.leading, ((H.m_2)composer), H.d_2.R(this.changed | 1), this.changed1);
                return B1.H_2.a;
            }
            default: {
                UiComponentsKt.ListItem(this.title, this.subtitle, this.modifier, this.supportingText, this.trailingText, this.onClick, this.leading, ((H.m_2)composer), H.d_2.R(this.changed | 1), this.changed1);
                return B1.H_2.a;
            }
        }
    }
}
