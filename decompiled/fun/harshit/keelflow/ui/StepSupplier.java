/*
 * Binds a Function1 callback and a Step into a no-argument action. Kind 0 forwards to editStep and
 * kind 1 to deleteStep, both in EditorUiKt$StepList$1$1$2. Any other kind forwards to
 * EditorUiKt.pickStepId.
 */
package fun.harshit.keelflow.ui;

import fun.harshit.keelflow.engine.Step;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final /* synthetic */ class StepSupplier implements Function0 {
    public final int kind;
    public final Function1 callback;
    public final Step step;

    public StepSupplier(Function1 callback, Step step, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.step = step;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return EditorUiKt$StepList$1$1$2.editStep(callback, step);
            case 1:
                return EditorUiKt$StepList$1$1$2.deleteStep(callback, step);
            default:
                return EditorUiKt.pickStepId(callback, step);
        }
    }
}
