/*
 * Binds a Function2 callback and a Step into a no-argument action. Kind 0 forwards both to
 * moveStepUp and any other kind to moveStepDown, both in EditorUiKt$StepList$1$1$2.
 */
package fun.harshit.keelflow.ui;

import fun.harshit.keelflow.engine.Step;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final /* synthetic */ class StepActionSupplier implements Function0 {
    public final int kind;
    public final Function2 callback;
    public final Step step;

    public StepActionSupplier(Function2 callback, Step step, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.step = step;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return EditorUiKt$StepList$1$1$2.moveStepUp(callback, step);
            default:
                return EditorUiKt$StepList$1$1$2.moveStepDown(callback, step);
        }
    }
}
