/*
 * Zero-argument callback that passes its one stored holder to a helper picked by kind: kind 0
 * calls bumpTick, kind 1 calls bumpRefreshCounter, and any other kind calls onLogChanged.
 */
package fun.harshit.keelflow.ui;

import kotlin.jvm.functions.Function0;

public final class StateThunk implements Function0 {
    public final int kind;
    public final H.f0_2 state;

    public StateThunk(H.f0_2 m, int kind) {
        this.kind = kind;
        this.state = m;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return ComposableSingletons$ManageUiKt$2$1.bumpTick(state);
            case 1:
                return FlowAppKt.bumpRefreshCounter(state);
            default:
                return FlowAppKt.onLogChanged(state);
        }
    }
}
