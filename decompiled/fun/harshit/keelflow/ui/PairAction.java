/*
 * Adapts a two-argument call, with the composer and an Integer flags value, into one of two
 * rendering functions. The constructor chooses between them. Both branches also pass the
 * changedBits and dirtyBits captured when the object was built.
 */
package fun.harshit.keelflow.ui;

// Two-argument composable callback (composer, changed flags) selected by kind.
public final class PairAction implements O1.e_2 {
    public final int kind;
    public final Object target;
    public final O1.a_2 content;
    public final B1.f_2 callback;
    public final int changedBits;
    public final int dirtyBits;

    /**
     * This signature, with P.b_2 and T.p_2 parameters, always sets kind 1.
     */
    public PairAction(int changedBits, int dirtyBits, O1.a_2 content, P.b_2 callback, T.p_2 target) {
        this.kind = 1;
        this.target = target;
        this.content = content;
        this.callback = callback;
        this.changedBits = changedBits;
        this.dirtyBits = dirtyBits;
    }

    /**
     * This signature, with two O1.c_2 parameters, always sets kind 0.
     */
    public PairAction(O1.c_2 target, O1.c_2 callback, int changedBits, O1.a_2 content, int dirtyBits) {
        this.kind = 0;
        this.target = target;
        this.callback = callback;
        this.changedBits = changedBits;
        this.content = content;
        this.dirtyBits = dirtyBits;
    }

    @Override
    public final Object invoke(Object input, Object flags) {
        switch (kind) {
            case 0: {
                H.m_2 composer = (H.m_2) input;
                // Unboxing flags throws NullPointerException if it is null.
                int intValue = (Integer) flags;
                O1.a_2 content = this.content;
                int dirtyBits = this.dirtyBits;
                return FlowAppKt.renderFlowList((O1.c_2) this.target, (O1.c_2) this.callback, this.changedBits, content, dirtyBits, composer, intValue);
            }
            default: {
                H.m_2 composer = (H.m_2) input;
                ((Integer) flags).getClass();
                // changedBits is ORed with 1 before going to H.d_2.R. Example: 6 becomes 7 and 7
                // stays 7.
                int changed = H.d_2.R(this.changedBits | 1);
                P.b_2 callback = (P.b_2) this.callback;
                int dirtyBits = this.dirtyBits;
                app.ui.N0_2.c((T.p_2) this.target, this.content, callback, composer, changed, dirtyBits);
                // Returns B1.H_2.a no matter what app.ui.N0_2.c produced.
                return B1.H_2.a;
            }
        }
    }
}
