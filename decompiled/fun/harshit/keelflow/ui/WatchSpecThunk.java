package fun.harshit.keelflow.ui;

import H.h0_2;

import fun.harshit.keelflow.engine.WatchSpec;

import kotlin.jvm.functions.Function0;

/**
 * Zero-argument callback bound to one watch spec, a scope and three states; kind picks toggle or
 * delete.
 */
public final class WatchSpecThunk implements Function0 {
    public final int kind;
    public final Z1.x_2 scope;
    public final WatchSpec spec;
    public final h0_2 stateA;
    public final h0_2 stateB;
    public final h0_2 stateC;

    /**
     * Arguments arrive in field order, so m, n and o become stateA, stateB and stateC and reach
     * the helpers in that order.
     */
    public WatchSpecThunk(Z1.x_2 c, WatchSpec w, h0_2 m, h0_2 n, h0_2 o, int kind) {
        this.kind = kind;
        this.scope = c;
        this.spec = w;
        this.stateA = m;
        this.stateB = n;
        this.stateC = o;
    }

    @Override
    public final Object invoke() {
        // Kind 0 toggles, and every other value, not just 1, deletes. Both helpers take the same
        // five arguments in the same order, and the locals only copy spec and stateA.
        switch (kind) {
            case 0:
                WatchSpec w = spec;
                h0_2 m = stateA;
                return ServerUiKt$ServerScreen$1$6$1$3.toggleWatch(scope, w, m, stateB, stateC);
            default:
                WatchSpec w1 = spec;
                h0_2 m1 = stateA;
                return ServerUiKt$ServerScreen$1$6$1$3.deleteWatch(scope, w1, m1, stateB, stateC);
        }
    }
}
