/*
 * One-argument callback bound to a Flow and three h0_2 values. Kind 0 treats the argument as a
 * Trigger to remove, and any other kind treats it as a Condition to add as a guard; both go
 * through EditorUiKt.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import O1.c_2;

import fun.harshit.keelflow.engine.Condition;
import fun.harshit.keelflow.engine.Flow;
import fun.harshit.keelflow.engine.Trigger;

public final class EditorTriggerLambda implements c_2 {
    public final Flow flow;
    public final h0_2 stateA;
    public final h0_2 stateB;
    public final h0_2 stateC;
    public final int kind;

    public EditorTriggerLambda(Flow flow, h0_2 stateA, h0_2 stateB, h0_2 stateC, int kind) {
        this.kind = kind;
        this.flow = flow;
        this.stateA = stateA;
        this.stateB = stateB;
        this.stateC = stateC;
    }

    /**
     * The argument is cast according to kind, so passing a Condition to a kind-0 instance throws
     * ClassCastException.
     */
    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            case 0:
                return EditorUiKt.removeTrigger(flow, stateA, stateB, stateC, (Trigger) p1);
            default:
                return EditorUiKt.addGuardCondition(flow, stateA, stateB, stateC, (Condition) p1);
        }
    }
}
