/*
 * Forwards one incoming value, plus two captured h0_2 values, to one of three screen functions
 * chosen by kind.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import fun.harshit.keelflow.engine.Condition;

// Single-argument callback over two captured states, dispatched by kind.
public final class ConditionHandler implements O1.c_2 {
    public final int kind;
    public final h0_2 left;
    public final h0_2 right;

    public ConditionHandler(h0_2 left, h0_2 right, int kind) {
        this.kind = kind;
        this.left = left;
        this.right = right;
    }

    @Override
    public final Object invoke(Object input) {
        // Every branch passes left then right, in that order. Kinds 0 and 2 both take a String but
        // go to different functions, and any kind other than 0 or 1 takes the default.
        switch (kind) {
            case 0: {
                String s = (String) input;
                return BrowserUiKt$JobDetail$4$7.showHint(left, right, s);
            }
            case 1: {
                Condition condition = (Condition) input;
                return EditorUiKt.setStepGuard(left, right, condition);
            }
            default: {
                String s = (String) input;
                return FlowAppKt.selectFlowAndGoHome(left, right, s);
            }
        }
    }
}
