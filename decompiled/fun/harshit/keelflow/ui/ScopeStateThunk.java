/*
 * Zero-argument callback that passes its stored scope and state to the engage launcher when kind
 * is 0, and to the release launcher for any other kind, returning the launcher's result.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import kotlin.jvm.functions.Function0;

public final class ScopeStateThunk implements Function0 {
    public final int kind;
    public final Z1.x_2 scope;
    public final h0_2 state;

    public ScopeStateThunk(Z1.x_2 c, h0_2 m, int kind) {
        this.kind = kind;
        this.scope = c;
        this.state = m;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return ServerUiKt$ServerScreen$1$7.launchEngage(scope, state);
            default:
                return ServerUiKt$ServerScreen$1$7.launchRelease(scope, state);
        }
    }
}
