/*
 * Two-argument callback bound to a Condition, a c_2 and an int index. On invoke it passes them,
 * together with the cast m_2 and the unboxed Integer, to EditorUiKt's inline condition editor for
 * kind 0 or to the full editor for any other kind.
 */
package fun.harshit.keelflow.ui;

import H.m_2;

import O1.c_2;
import O1.e_2;

import fun.harshit.keelflow.engine.Condition;

public final class EditorConditionLambda implements e_2 {
    public final int kind;
    public final Condition condition;
    public final c_2 callback;
    public final int index;

    public EditorConditionLambda(Condition condition, c_2 callback, int index, int kind) {
        this.kind = kind;
        this.condition = condition;
        this.callback = callback;
        this.index = index;
    }

    /**
     * intValue is called on p2, so a null or non-Integer second argument throws before either
     * editor runs.
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (kind) {
            case 0:
                return EditorUiKt.renderCondEditorInline(condition, callback, index, (m_2) p1, ((Integer) p2).intValue());
            default:
                return EditorUiKt.renderCondEditor(condition, callback, index, (m_2) p1, ((Integer) p2).intValue());
        }
    }
}
