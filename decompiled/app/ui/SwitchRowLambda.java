/*
 * Captures one UiComponentsKt.SwitchRow call, with title, checked state, O1.c_2 change handler,
 * modifier, description and enabled flag, and replays it with the composer given to invoke. The
 * second invoke argument is ignored and B1.H_2.a is returned.
 */
package app.ui;

public final class SwitchRowLambda implements O1.e_2 {
    public final String title;
    public final boolean checked;
    public final O1.c_2 onCheckedChange;
    public final T.p_2 modifier;
    public final String description;
    public final boolean enabled;
    public final int changed;
    public final int changed1;
    public final int id;

    public SwitchRowLambda(String title, boolean checked, O1.c_2 onCheckedChange, T.p_2 modifier, String description, boolean enabled, int changed, int changed1, int id) {
        this.id = id;
        this.title = title;
        this.checked = checked;
        this.onCheckedChange = onCheckedChange;
        this.modifier = modifier;
        this.description = description;
        this.enabled = enabled;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        // Case 0 and default are the same call, so id never changes behavior; changed is combined
        // with 1 and passed through H.d_2.R, while changed1 is forwarded as stored.
        switch(this.id) {
            case 0: {
                UiComponentsKt.SwitchRow(this.title, this.checked, this.onCheckedChange, this.modifier, this.description, this.enabled, ((H.m_2)composer), H.d_2.R(this.changed | 1), this.changed1);
                return B1.H_2.a;
            }
            default: {
                UiComponentsKt.SwitchRow(this.title, this.checked, this.onCheckedChange, this.modifier, this.description, this.enabled, ((H.m_2)composer), H.d_2.R(this.changed | 1), this.changed1);
                return B1.H_2.a;
            }
        }
    }
}
