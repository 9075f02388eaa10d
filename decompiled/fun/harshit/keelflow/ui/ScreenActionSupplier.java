/*
 * Provides thirty no-argument UI actions over a single captured MutableState. Kinds 0 to 28 each
 * select one action, and any other value falls to FlowAppKt.dismissResumeBanner. The targets span
 * the browser screen, flow editor, step dialog, pickers, activity list and banners, and all take
 * the same single state argument. Only the int tells two actions apart, so a wrong kind still
 * compiles but runs a different action; the kind each creator passes must stay in step with this
 * table.
 */
package fun.harshit.keelflow.ui;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final /* synthetic */ class ScreenActionSupplier implements Function0 {
    public final int kind;
    public final MutableState context;

    public ScreenActionSupplier(int kind, MutableState context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 2 reach BrowserUiKt screen scopes, 3 to 9 EditorUiKt sub-scopes and 10 to 13
        // FlowAppKt sub-scopes. Kinds 14 and 15 reach top-level BrowserUiKt functions, and 16 to
        // 28 top-level EditorUiKt functions.
        switch (kind) {
            case 0:
                return BrowserUiKt$BrowserScreen$2.openKillDialog(context);
            case 1:
                return BrowserUiKt$BrowserScreen$2.openStartDialog(context);
            case 2:
                return BrowserUiKt$BrowserScreen$3.clearOpenJob(context);
            case 3:
                return EditorUiKt$FlowEditor$2$3.openAddTriggerDialog(context);
            case 4:
                return EditorUiKt$FlowEditor$2$4.openAddConditionDialog(context);
            case 5:
                return EditorUiKt$FlowEditor$2$5.openAppendStepDialog(context);
            case 6:
                return EditorUiKt$StepDialog$2.clearGuard(context);
            case 7:
                return EditorUiKt$StepDialog$2.enableGuardEdit(context);
            case 8:
                return EditorUiKt$StepKindPicker$1.toggleActionPicker(context);
            case 9:
                return EditorUiKt$TriggerPicker$1.selectScheduleTrigger(context);
            case 10:
                return FlowAppKt$ActivityList$2.clearStatusFilter(context);
            case 11:
                return FlowAppKt$ActivityList$3.toggleDryMode(context);
            case 12:
                return FlowAppKt$ActivityList$3.toggleLiveMode(context);
            case 13:
                return FlowAppKt$AssistantBanner$1.dismissAskBanner(context);
            case 14:
                return BrowserUiKt.closeStartDialog(context);
            case 15:
                return BrowserUiKt.closeStopDialog(context);
            case 16:
                return EditorUiKt.clearTriggerSelection(context);
            case 17:
                return EditorUiKt.openSimulateDialog(context);
            case 18:
                return EditorUiKt.openDeleteDialog(context);
            case 19:
                return EditorUiKt.closeTriggerPicker(context);
            case 20:
                return EditorUiKt.clearAddTarget(context);
            case 21:
                return EditorUiKt.closeConditionDialog(context);
            case 22:
                return EditorUiKt.clearStepSelection(context);
            case 23:
                return EditorUiKt.clearRunRecord(context);
            case 24:
                return EditorUiKt.closeSimulateDialog(context);
            case 25:
                return EditorUiKt.closeRealModeDialog(context);
            case 26:
                return EditorUiKt.resetTriggerSelection(context);
            case 27:
                return EditorUiKt.closeDeleteDialog(context);
            case 28:
                return EditorUiKt.closeStepCondition(context);
            // Kind 29 and any value outside 0 to 28 dismiss the resume banner.
            default:
                return FlowAppKt.dismissResumeBanner(context);
        }
    }
}
