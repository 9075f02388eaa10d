/*
 * Turns one captured MutableState into thirteen no-argument actions. Kinds 0 to 11 call FlowAppKt
 * functions, and any other value calls ServerUiKt.clearServerSelection. Every action gets the same
 * state holder, so whoever builds one must pass the state the chosen function expects.
 */
package fun.harshit.keelflow.ui;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final /* synthetic */ class NullaryAdapter implements Function0 {
    public final int kind;
    public final MutableState context;

    public NullaryAdapter(int kind, MutableState context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return FlowAppKt.openClearDialog(context);
            case 1:
                return FlowAppKt.clearSelectedRun(context);
            case 2:
                return FlowAppKt.dismissClearDialog(context);
            case 3:
                return FlowAppKt.openServerScreen(context);
            case 4:
                return FlowAppKt.goHomeFromEditor(context);
            case 5:
                return FlowAppKt.goHomeFromTemplates(context);
            case 6:
                return FlowAppKt.goHomeFromFlows(context);
            case 7:
                return FlowAppKt.goHomeFromBrowser(context);
            case 8:
                return FlowAppKt.goHomeFromServer(context);
            case 9:
                return FlowAppKt.goHomeFromSafety(context);
            case 10:
                return FlowAppKt.openPythonScreen(context);
            case 11:
                return FlowAppKt.clearRunLog(context);
            // Kind 12 and any value outside 0 to 11, negatives included, fall here.
            default:
                return ServerUiKt.clearServerSelection(context);
        }
    }
}
