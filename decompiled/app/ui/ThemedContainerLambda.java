/*
 * Holds the arguments of one ThemedContainer call; ThemedContainer stores an instance in the d
 * field of the scope returned by t(), and invoke re-runs ThemedContainer with them, casting its
 * first argument to H.m_2 and passing changed combined with 1 through H.d_2.R.
 */
package app.ui;

public final class ThemedContainerLambda implements O1.e_2 {
    public final T.p_2 modifier;
    public final float bottomPadding;
    public final O1.e_2 content;
    public final int changed;

    public ThemedContainerLambda(T.p_2 modifier, float bottomPadding, O1.e_2 content, int changed) {
        this.modifier = modifier;
        this.bottomPadding = bottomPadding;
        this.content = content;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        ThemedContainerKt.ThemedContainer(this.modifier, this.bottomPadding, this.content, ((H.m_2)composer), H.d_2.R(this.changed | 1));
        return B1.H_2.a;
    }
}
