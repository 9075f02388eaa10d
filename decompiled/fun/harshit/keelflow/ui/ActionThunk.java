/*
 * Wraps one of fourteen screen actions as a zero-argument callback that can be stored and run
 * later. The creator fixes a kind and two captured values. Nothing is checked when the object is
 * built. Each call to invoke casts target and argument to the types the chosen branch needs, then
 * forwards them and returns that call's result.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import android.content.Context;

import fun.harshit.keelflow.engine.BrowserJob;
import fun.harshit.keelflow.engine.BrowserSite;
import fun.harshit.keelflow.engine.CatalogEntry;
import fun.harshit.keelflow.engine.Flow;
import fun.harshit.keelflow.engine.Op;
import fun.harshit.keelflow.engine.RepeatStep;
import fun.harshit.keelflow.engine.RunRecord;
import fun.harshit.keelflow.engine.RunStatus;
import fun.harshit.keelflow.engine.WhileStep;

import java.util.List;

// Zero-argument callback that forwards to the UI lambda body selected by kind.
public final class ActionThunk implements O1.a_2 {
    /**
     * Cases 0 to 12 each have their own branch, and every other value, including 13, falls to the
     * default branch.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Parameters come in the order target, kind, argument, which is not the order the fields are
     * assigned. Callers must pass the kind second.
     */
    public ActionThunk(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        // The casts run on each call, so a target or argument of the wrong type fails with
        // ClassCastException here, not when the thunk is created.
        switch (kind) {
            case 0:
                return BrowserUiKt$BrowserScreen$2.selectJob((BrowserJob) this.target, (h0_2) this.argument);
            case 1:
                return BrowserUiKt$StartDialog$2$1.selectSite((BrowserSite) this.target, (h0_2) this.argument);
            case 2:
                return EditorUiKt$ConditionDialog$2$6.setOp((Op) this.target, (h0_2) this.argument);
            case 3:
                return EditorUiKt$FlowEditor$2$3.rotateTokenAction((Flow) this.target, (h0_2) this.argument);
            case 4:
                return FlowAppKt$ActivityList$2.toggleStatusFilter((RunStatus) this.target, (h0_2) this.argument);
            case 5:
                return ManageUiKt$TemplatesScreen$1.createFlowFromPreset((Preset) this.target, (O1.c_2) this.argument);
            case 6:
                return ServerUiKt$ServerScreen$1$5$1.pickEntry((CatalogEntry) this.target, (h0_2) this.argument);
            case 7:
                // In cases 7 to 9 the target is cast to O1.c_2 and passed first, and the argument
                // holds the step or h0_2 value.
                return EditorUiKt.pickRepeatBodyTarget((O1.c_2) this.target, (RepeatStep) this.argument);
            case 8:
                return EditorUiKt.whileThenTarget((O1.c_2) this.target, (WhileStep) this.argument);
            case 9:
                return EditorUiKt.emitCurrentStep((O1.c_2) this.target, (h0_2) this.argument);
            case 10:
                return FlowAppKt.exportLogText((List) this.target, (Context) this.argument);
            case 11:
                return FlowAppKt.selectRun((RunRecord) this.target, (h0_2) this.argument);
            case 12:
                return FlowAppKt.confirmResumeFlows((O1.a_2) this.target, (h0_2) this.argument);
            // The default reads argument as a Flow and target as O1.c_2, so kind 13 and an
            // out-of-range kind such as 99 both call openFlowEditor.
            default:
                Flow flow = (Flow) this.argument;
                return FlowAppKt.openFlowEditor((O1.c_2) this.target, flow);
        }
    }
}
