/*
 * Applies one edited value to a captured ActionStep through EditorUiKt$StepDialog$2, with kind
 * choosing the target. Kind 0 calls updateActionId, 1 updateActionRetries, 2 updateActionTimeout,
 * and any other kind updateActionContinueOnError. Each target gets the same step and state holder.
 */
package fun.harshit.keelflow.ui;

import androidx.compose.runtime.MutableState;

import fun.harshit.keelflow.engine.ActionStep;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class StepFieldHandler implements Function1 {
    public final int kind;
    public final ActionStep step;
    public final MutableState context;

    public StepFieldHandler(ActionStep step, MutableState context, int kind) {
        this.kind = kind;
        this.step = step;
        this.context = context;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                String value = (String) arg;
                return EditorUiKt$StepDialog$2.updateActionId(step, context, value);
            }
            case 1: {
                String value = (String) arg;
                return EditorUiKt$StepDialog$2.updateActionRetries(step, context, value);
            }
            case 2: {
                String value = (String) arg;
                return EditorUiKt$StepDialog$2.updateActionTimeout(step, context, value);
            }
            // Only this arm expects a Boolean, and unboxing it throws NullPointerException on
            // null. Kinds 0 to 2 expect a String.
            default: {
                boolean value = (Boolean) arg;
                return EditorUiKt$StepDialog$2.updateActionContinueOnError(step, context, value);
            }
        }
    }
}
