/*
 * Feeds an edited String into a captured SetVarStep: kind 0 forwards to updateSetVarValue and any
 * other kind to updateSetVarName. Both are in EditorUiKt$StepDialog$2, and both get the same step
 * and state holder.
 */
package fun.harshit.keelflow.ui;

import androidx.compose.runtime.MutableState;

import fun.harshit.keelflow.engine.SetVarStep;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class SetVarStepHandler implements Function1 {
    public final int kind;
    public final SetVarStep step;
    public final MutableState context;

    public SetVarStepHandler(SetVarStep step, MutableState context, int kind) {
        this.kind = kind;
        this.step = step;
        this.context = context;
    }

    @Override
    public final Object invoke(Object arg) {
        int kind = this.kind;
        // The argument is cast to String before the switch, so a non-String input fails in either
        // kind.
        String value = (String) arg;
        switch (kind) {
            case 0: {
                return EditorUiKt$StepDialog$2.updateSetVarValue(step, context, value);
            }
            default: {
                return EditorUiKt$StepDialog$2.updateSetVarName(step, context, value);
            }
        }
    }
}
