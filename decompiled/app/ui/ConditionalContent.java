/*
 * Picks one of two content lambdas from a Boolean state: a casts the state to Boolean and the
 * composer to H.q_2, then invokes ifTrue or ifFalse with flags 0 and returns B1.H_2.a.
 */
package app.ui;

public final class ConditionalContent implements O1.g_2 {
    public final P.b_2 ifTrue;
    public final P.b_2 ifFalse;

    public ConditionalContent(P.b_2 ifTrue, P.b_2 ifFalse) {
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
    }

    @Override
    public final Object a(Object scope, Object state, Object composer, Object flags) {
        boolean showTrue = ((Boolean)state).booleanValue();
        H.q_2 composer2 = (H.q_2)((H.m_2)composer);
        // Each branch calls U with its own key before invoking and p(false) after; a null or
        // non-Boolean state fails at the cast or unboxing before either branch runs.
        if(showTrue) {
            composer2.U(48640024);
            this.ifTrue.invoke(composer2, 0);
            composer2.p(false);
        }
        else {
            composer2.U(48640470);
            this.ifFalse.invoke(composer2, 0);
            composer2.p(false);
        }
        return B1.H_2.a;
    }
}
