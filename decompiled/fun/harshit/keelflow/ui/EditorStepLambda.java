/*
 * One-argument callback with two constructor-selected shapes that share the untyped target and
 * name fields. Kind 0 binds a Flow and a command String and replaces a Step through EditorUiKt.
 * Kind 1 binds an e2.c_2 and four h0_2 values and forwards a String to
 * ServerUiKt.onWatchValueChanged.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import O1.c_2;

import fun.harshit.keelflow.engine.Flow;
import fun.harshit.keelflow.engine.Step;

public final class EditorStepLambda implements c_2 {
    public final int kind;
    public final Object target;
    public final Object name;
    public final h0_2 stateA;
    public final h0_2 stateB;
    public final h0_2 stateC;

    /**
     * Sets kind 1. The h0_2 parameter called name is stored in the untyped name field and cast
     * back at invoke.
     */
    public EditorStepLambda(h0_2 stateA, h0_2 stateB, e2.c_2 target, h0_2 stateC, h0_2 name) {
        this.kind = 1;
        this.stateA = stateA;
        this.stateB = stateB;
        this.target = target;
        this.stateC = stateC;
        this.name = name;
    }

    /**
     * Sets kind 0 and stores the Flow in target and the command in name; invoke casts both back
     * before calling replaceStep.
     */
    public EditorStepLambda(Flow flow, String command, h0_2 stateA, h0_2 stateB, h0_2 stateC) {
        this.kind = 0;
        this.target = flow;
        this.name = command;
        this.stateA = stateA;
        this.stateB = stateB;
        this.stateC = stateC;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            case 0:
                return EditorUiKt.replaceStep((Flow) target, (String) name, stateA, stateB, stateC, (Step) p1);
            default:
                e2.c_2 values = (e2.c_2) target;
                String text = (String) p1;
                // Arguments are reordered here: the e2.c_2 held in target goes third, and the h0_2
                // held in name goes fifth, just before the text.
                return ServerUiKt.onWatchValueChanged(stateA, stateB, values, stateC, (h0_2) name, text);
        }
    }
}
