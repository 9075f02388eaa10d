/*
 * Stores a modifier, a content lambda and changed flags so that one of three layout functions can
 * be run with them on demand. invoke casts its first argument to H.m_2, forwards modifier and
 * content unchanged, passes changed combined with 1 through H.d_2.R, and returns B1.H_2.a
 * whichever function ran.
 */
package app.ui;

/**
 * The id picks the target: 0 row, 1 ChipRow, 2 and any other id Surface.
 */
public final class ContentWrapper implements O1.e_2 {
    public final T.p_2 modifier;
    public final P.b_2 content;
    /**
     * Stored as given; the bit from | 1 is added at each invoke and never written back.
     */
    public final int changed;
    public final int id;

    public ContentWrapper(T.p_2 modifier, P.b_2 content, int changed, int id) {
        this.id = id;
        this.modifier = modifier;
        this.content = content;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch(this.id) {
            case 0: {
                ControlsKt.row(this.modifier, this.content, ((H.m_2)composer), H.d_2.R(this.changed | 1));
                return B1.H_2.a;
            }
            case 1: {
                ComposeWidgetsKt.ChipRow(this.modifier, this.content, ((H.m_2)composer), H.d_2.R(this.changed | 1));
                return B1.H_2.a;
            }
            case 2: {
                UiComponentsKt.Surface(this.modifier, this.content, ((H.m_2)composer), H.d_2.R(this.changed | 1));
                return B1.H_2.a;
            }
            default: {
                UiComponentsKt.Surface(this.modifier, this.content, ((H.m_2)composer), H.d_2.R(this.changed | 1));
                return B1.H_2.a;
            }
        }
    }
}
