/*
 * Packs the arguments of one of several UI actions into one zero-argument callback, and kind
 * decides which action invoke runs. Three constructors fix kind at 3, 1 or 4 and spread their
 * arguments over the seven fields, each in its own order. The last constructor stores its
 * arguments by position with a kind the caller gives, and it is the only way to get kind 0 or 2.
 * invoke casts the fields back to the types its branch expects, so a field holding the wrong type
 * fails only when the callback runs.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import fun.harshit.keelflow.engine.BrowserGateway;
import fun.harshit.keelflow.engine.Flow;
import fun.harshit.keelflow.engine.PythonTrigger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BrowserThunk implements Function0 {
    public final int kind;
    public final Object owner;
    public final h0_2 state;
    public final h0_2 stateB;
    /**
     * Typed Object so that each kind can keep a different type here; across kinds these fields
     * hold a state, a Function0 or Function1, a BrowserGateway or a String.
     */
    public final Object stateC;
    public final Object stateD;
    public final Object extra;

    public BrowserThunk(e2.c_2 c, h0_2 m, Function0 f, BrowserGateway b, String s, h0_2 sel) {
        this.kind = 3;
        this.owner = c;
        this.state = m;
        this.stateC = f;
        this.stateD = b;
        this.extra = s;
        this.stateB = sel;
    }

    public BrowserThunk(e2.c_2 c, h0_2 state, BrowserGateway agent, h0_2 running, h0_2 lastResult, h0_2 errorText) {
        this.kind = 1;
        this.owner = c;
        this.state = state;
        this.extra = agent;
        this.stateB = running;
        this.stateC = lastResult;
        this.stateD = errorText;
    }

    public BrowserThunk(Flow owner, Flow scheduleKind, Function0 onDone, h0_2 editing, h0_2 pendingAdd, h0_2 text) {
        this.kind = 4;
        this.owner = owner;
        this.stateD = scheduleKind;
        this.extra = onDone;
        this.state = editing;
        this.stateB = pendingAdd;
        this.stateC = text;
    }

    /**
     * Fields are filled in parameter order, so the caller must match the layout that the invoke
     * branch for that kind reads, for instance a Function1 in stateD and a BrowserGateway in extra
     * for kind 2.
     */
    public BrowserThunk(Object o, h0_2 s, h0_2 s1, h0_2 s2, Object o1, Object o2, int kind) {
        this.kind = kind;
        this.owner = o;
        this.state = s;
        this.stateB = s1;
        this.stateC = s2;
        this.stateD = o1;
        this.extra = o2;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                PythonTrigger trigger = (PythonTrigger) owner;
                return ComposableSingletons$ManageUiKt$4.copyTriggerToStates(trigger, state, stateB, (h0_2) stateC, (h0_2) stateD, (h0_2) extra);
            case 1:
                e2.c_2 c = (e2.c_2) owner;
                BrowserGateway a = (BrowserGateway) extra;
                return BrowserUiKt.cancelAllJobs(c, state, a, stateB, (h0_2) stateC, (h0_2) stateD);
            case 2:
                e2.c_2 f = (e2.c_2) owner;
                return BrowserUiKt.submitStartJob(f, state, stateB, (h0_2) stateC, (Function1) stateD, (BrowserGateway) extra);
            case 3:
                e2.c_2 f1 = (e2.c_2) owner;
                Function0 onDone = (Function0) stateC;
                BrowserGateway b = (BrowserGateway) stateD;
                return BrowserUiKt.releaseControl(f1, state, onDone, b, (String) extra, stateB);
            // Catches kind 4 and also any value outside 0 to 3.
            default:
                Flow difficulty = (Flow) stateD;
                Function0 onCommitted = (Function0) extra;
                return EditorUiKt.saveFlow((Flow) owner, difficulty, onCommitted, state, stateB, (h0_2) stateC);
        }
    }
}
