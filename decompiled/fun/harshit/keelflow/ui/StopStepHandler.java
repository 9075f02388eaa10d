/*
 * Routes one edit of a captured StopStep to EditorUiKt$StepDialog$2. Kind 0 takes a String for
 * updateStopMessage, and any other kind takes a Boolean for updateStopFail.
 */
package fun.harshit.keelflow.ui;

import androidx.compose.runtime.MutableState;

import fun.harshit.keelflow.engine.StopStep;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class StopStepHandler implements Function1 {
    public final int kind;
    public final StopStep step;
    public final MutableState context;

    public StopStepHandler(StopStep step, MutableState context, int kind) {
        this.kind = kind;
        this.step = step;
        this.context = context;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                String value = (String) arg;
                return EditorUiKt$StepDialog$2.updateStopMessage(step, context, value);
            }
            default: {
                // The Boolean is unboxed, so a null argument throws NullPointerException here.
                boolean value = (Boolean) arg;
                return EditorUiKt$StepDialog$2.updateStopFail(step, context, value);
            }
        }
    }
}
