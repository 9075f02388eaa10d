/*
 * Holds the arguments for one of two dialog actions and runs that action when invoked with no
 * argument. Each constructor fixes kind, so only 0 and 1 occur, and the default branch serves kind
 * 1.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DialogThunk implements Function0 {
    public final int kind;
    public final Function1 action;
    public final h0_2 stateA;
    public final h0_2 stateB;
    public final h0_2 stateC;
    public final h0_2 stateD;
    public final h0_2 stateE;
    public final h0_2 stateF;
    public final Object scope;
    /**
     * Holds a String for kind 0 but a state for kind 1, which is why it and scope are typed
     * Object.
     */
    public final Object name;

    public DialogThunk(Function1 action, h0_2 m, h0_2 n, h0_2 o, h0_2 p, h0_2 q, h0_2 r, h0_2 s, h0_2 t) {
        this.kind = 1;
        this.action = action;
        this.stateA = m;
        this.stateB = n;
        this.stateC = o;
        this.stateD = p;
        this.stateE = q;
        this.stateF = r;
        this.scope = s;
        this.name = t;
    }

    /**
     * Unlike the kind 1 constructor, this one takes the scope first and the name third, yet its
     * six states land in the same fields stateA to stateF.
     */
    public DialogThunk(Z1.x_2 c, Function1 action, String name, h0_2 m, h0_2 n, h0_2 o, h0_2 p, h0_2 q, h0_2 r) {
        this.kind = 0;
        this.scope = c;
        this.action = action;
        this.name = name;
        this.stateA = m;
        this.stateB = n;
        this.stateC = o;
        this.stateD = p;
        this.stateE = q;
        this.stateF = r;
    }

    @Override
    public final Object invoke() {
        // The constructor fixes kind, and the types held in scope and name differ between the two
        // kinds.
        switch (kind) {
            case 0:
                // The locals only copy stateC and stateD, so the states still reach the call in
                // field order, A to F.
                h0_2 q = stateC;
                h0_2 m = stateD;
                return ServerUiKt$WatchDialog$3.runTestAgainstValue((Z1.x_2) scope, action, (String) name, stateA, stateB, q, m, stateE, stateF);
            default:
                h0_2 q1 = stateE;
                h0_2 m1 = stateF;
                return EditorUiKt.submitCondition(action, stateA, stateB, stateC, stateD, q1, m1, (h0_2) scope, (h0_2) name);
        }
    }
}
