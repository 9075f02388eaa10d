/*
 * Routes an edited String to one of three updates on a captured WaitStep in
 * EditorUiKt$StepDialog$2. Kind 0 calls updateWaitName, 1 updateWaitProvider, and any other kind
 * updateWaitTimeout. The argument is cast once before the switch, so every kind requires a String.
 */
package fun.harshit.keelflow.ui;

import androidx.compose.runtime.MutableState;

import fun.harshit.keelflow.engine.WaitStep;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class WaitStepHandler implements Function1 {
    public final int kind;
    public final WaitStep step;
    public final MutableState context;

    public WaitStepHandler(WaitStep step, MutableState context, int kind) {
        this.kind = kind;
        this.step = step;
        this.context = context;
    }

    @Override
    public final Object invoke(Object arg) {
        int kind = this.kind;
        String value = (String) arg;
        switch (kind) {
            case 0: {
                return EditorUiKt$StepDialog$2.updateWaitName(step, context, value);
            }
            case 1: {
                return EditorUiKt$StepDialog$2.updateWaitProvider(step, context, value);
            }
            default: {
                return EditorUiKt$StepDialog$2.updateWaitTimeout(step, context, value);
            }
        }
    }
}
