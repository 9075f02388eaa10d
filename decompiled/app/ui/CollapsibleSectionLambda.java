/*
 * Captures the arguments of one UiComponentsKt.CollapsibleSection call and replays them, in
 * constructor order, when invoked with a composer; the second invoke argument is unused and the
 * result is always B1.H_2.a.
 */
package app.ui;

public final class CollapsibleSectionLambda implements O1.e_2 {
    public final String expanded;
    public final T.p_2 modifier;
    public final String subtitle;
    public final boolean enabled;
    public final boolean content;
    public final O1.f_2 title;
    public final int changed;
    public final int changed1;
    public final int id;

    public CollapsibleSectionLambda(String expanded, T.p_2 modifier, String subtitle, boolean enabled, boolean content, O1.f_2 title, int changed, int changed1, int id) {
        this.id = id;
        this.expanded = expanded;
        this.modifier = modifier;
        this.subtitle = subtitle;
        this.enabled = enabled;
        this.content = content;
        this.title = title;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        // Case 0 and default are identical, so every id reaches CollapsibleSection. The fields go
        // out exactly as stored, including the String expanded and the O1.f_2 title, with changed
        // combined with 1 and run through H.d_2.R and changed1 passed raw.
        switch(this.id) {
            case 0: {
                UiComponentsKt.CollapsibleSection(this.expanded, this.modifier, this.subtitle, this.enabled, this.content, this.title, ((H.m_2)composer), H.d_2.R(this.changed | 1), this.changed1);
                return B1.H_2.a;
            }
            default: {
                UiComponentsKt.CollapsibleSection(this.expanded, this.modifier, this.subtitle, this.enabled, this.content, this.title, ((H.m_2)composer), H.d_2.R(this.changed | 1), this.changed1);
                return B1.H_2.a;
            }
        }
    }
}
