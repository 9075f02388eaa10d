/*
 * One-argument callback that binds a Flow and two h0_2 values and, by kind, forwards the received
 * value to one of eight flow-editor handlers. These are a step replacement, two Boolean toggles,
 * four String-valued settings and a rename.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import O1.c_2;

import fun.harshit.keelflow.engine.Flow;

public final class EditorFlowCallback implements c_2 {
    public final Flow flow;
    public final h0_2 stateA;
    public final h0_2 stateB;
    public final int kind;

    /**
     * Parameters are not in field order: the two states come first, the Flow third and kind last.
     */
    public EditorFlowCallback(h0_2 stateA, h0_2 stateB, Flow flow, int kind) {
        this.kind = kind;
        this.flow = flow;
        this.stateA = stateA;
        this.stateB = stateB;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            case 0:
                {
                    String text = (String) p1;
                    return EditorUiKt$FlowEditor$2$5.replaceStepInFlow(flow, stateA, stateB, text);
                }
            case 1:
                // The Boolean branches unbox p1, so a null or non-Boolean value throws instead of
                // reaching the handler.
                return EditorUiKt$FlowEditor$2$6.onApprovePerRunChanged(flow, stateA, stateB, ((Boolean) p1).booleanValue());
            case 2:
                return EditorUiKt$FlowEditor$2$6.onHeavyChanged(flow, stateA, stateB, ((Boolean) p1).booleanValue());
            case 3:
                // Kinds 3 to 6 pass the String exactly as received, with no numeric conversion
                // here, even for max runs and the dedupe window.
                return EditorUiKt$FlowEditor$2$6.onDedupeWindowChanged(flow, stateA, stateB, (String) p1);
            case 4:
                return EditorUiKt$FlowEditor$2$6.onMaxRunsChanged(flow, stateA, stateB, (String) p1);
            case 5:
                return EditorUiKt$FlowEditor$2$6.onDedupeKeyChanged(flow, stateA, stateB, (String) p1);
            case 6:
                return EditorUiKt$FlowEditor$2$6.onCooldownChanged(flow, stateA, stateB, (String) p1);
            default:
                {
                    String text = (String) p1;
                    return EditorUiKt.renameFlow(flow, stateA, stateB, text);
                }
        }
    }
}
