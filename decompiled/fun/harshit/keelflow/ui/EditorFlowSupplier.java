/*
 * No-argument supplier bound to a Flow that returns one of three EditorUiKt state values for it.
 * Kind 0 gives sampleFieldsState, kind 1 gives flowTextState, and any other kind gives
 * isNewFlowState.
 */
package fun.harshit.keelflow.ui;

import O1.a_2;

import fun.harshit.keelflow.engine.Flow;

public final class EditorFlowSupplier implements a_2 {
    public final int kind;
    public final Flow flow;

    public EditorFlowSupplier(Flow flow, int kind) {
        this.kind = kind;
        this.flow = flow;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return EditorUiKt.sampleFieldsState(flow);
            case 1:
                return EditorUiKt.flowTextState(flow);
            default:
                return EditorUiKt.isNewFlowState(flow);
        }
    }
}
