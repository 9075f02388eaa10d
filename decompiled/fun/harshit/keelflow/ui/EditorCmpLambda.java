/*
 * One-argument callback bound to a Condition.Cmp and an outer c_2. It forwards each String it
 * receives to EditorUiKt, which updates the left side for kind 0 and the right side for any other
 * kind.
 */
package fun.harshit.keelflow.ui;

import O1.c_2;

import fun.harshit.keelflow.engine.Condition;

public final class EditorCmpLambda implements c_2 {
    public final c_2 callback;
    public final Condition.Cmp cmp;
    public final int kind;

    public EditorCmpLambda(c_2 callback, Condition.Cmp cmp, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.cmp = cmp;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            case 0:
                // An argument that is not a String throws ClassCastException here.
                return EditorUiKt.updateCmpLeft(callback, cmp, (String) p1);
            default:
                return EditorUiKt.updateCmpRight(callback, cmp, (String) p1);
        }
    }
}
