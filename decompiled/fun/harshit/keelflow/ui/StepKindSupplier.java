/*
 * Turns one captured Function1 into fourteen no-argument actions picked by kind. Kinds 0 to 6 go
 * to the step-kind picker's add functions for if, delay, wait, repeat, while, set-var and stop
 * steps. Kinds 7 to 12 go to home-screen page openers, and any other value goes to
 * FlowAppKt.openTemplates. Each target receives only the callback, so which step or page results
 * is fixed by kind alone.
 */
package fun.harshit.keelflow.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final /* synthetic */ class StepKindSupplier implements Function0 {
    public final int kind;
    public final Function1 callback;

    public StepKindSupplier(int kind, Function1 callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return EditorUiKt$StepKindPicker$1.addIfStep(callback);
            case 1: return EditorUiKt$StepKindPicker$1.addDelayStep(callback);
            case 2: return EditorUiKt$StepKindPicker$1.addWaitStep(callback);
            case 3: return EditorUiKt$StepKindPicker$1.addRepeatStep(callback);
            case 4: return EditorUiKt$StepKindPicker$1.addWhileStep(callback);
            case 5: return EditorUiKt$StepKindPicker$1.addSetVarStep(callback);
            case 6: return EditorUiKt$StepKindPicker$1.addStopStep(callback);
            case 7: return FlowAppKt$HomeScreen$1$1$1.openTemplatesPage(callback);
            case 8: return FlowAppKt$HomeScreen$1$1$1.openProvidersPage(callback);
            case 9: return FlowAppKt$HomeScreen$1$1$1.openBrowserPage(callback);
            case 10: return FlowAppKt$HomeScreen$1$1$1.openServerPage(callback);
            case 11: return FlowAppKt$HomeScreen$1$1$1.openSafetyPage(callback);
            case 12: return FlowAppKt$HomeScreen$1$1$1.openIoPage(callback);
            // Kind 13 and any value outside 0 to 12 land here.
            default: return FlowAppKt.openTemplates(callback);
        }
    }
}
