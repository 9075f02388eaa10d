/*
 * No-argument supplier bound to a c_2 and an IfStep. Invoking it calls EditorUiKt to pick the then
 * target for kind 0, or the else target for any other kind.
 */
package fun.harshit.keelflow.ui;

import O1.a_2;
import O1.c_2;

import fun.harshit.keelflow.engine.IfStep;

public final class EditorIfStepSupplier implements a_2 {
    public final c_2 callback;
    public final IfStep step;
    public final int kind;

    /**
     * Both fields are final, so every invoke uses the callback and step given here.
     */
    public EditorIfStepSupplier(c_2 callback, IfStep step, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.step = step;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return EditorUiKt.pickIfThenTarget(callback, step);
            default:
                return EditorUiKt.pickIfElseTarget(callback, step);
        }
    }
}
