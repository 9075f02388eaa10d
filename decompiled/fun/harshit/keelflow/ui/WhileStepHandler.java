/*
 * Routes one edit of a captured WhileStep to EditorUiKt$StepDialog$2. Kind 0 expects a Condition
 * for updateWhileCondition, and any other kind expects a String for updateWhileMaxIterations. The
 * cast happens inside each arm because the two kinds take different argument types.
 */
package fun.harshit.keelflow.ui;

import androidx.compose.runtime.MutableState;

import fun.harshit.keelflow.engine.Condition;
import fun.harshit.keelflow.engine.WhileStep;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class WhileStepHandler implements Function1 {
    public final int kind;
    public final WhileStep step;
    public final MutableState context;

    public WhileStepHandler(WhileStep step, MutableState context, int kind) {
        this.kind = kind;
        this.step = step;
        this.context = context;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                Condition value = (Condition) arg;
                return EditorUiKt$StepDialog$2.updateWhileCondition(step, context, value);
            }
            default: {
                String value = (String) arg;
                return EditorUiKt$StepDialog$2.updateWhileMaxIterations(step, context, value);
            }
        }
    }
}
