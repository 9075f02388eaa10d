/*
 * Two-argument callback bound to a title, two a_2 values and an int. On invoke it opens the flow
 * editor through EditorUiKt, using openFlowEditorPage for kind 0 and openFlowEditor for any other
 * kind.
 */
package fun.harshit.keelflow.ui;

import H.m_2;

import O1.a_2;
import O1.e_2;

public final class EditorStringLambda implements e_2 {
    public final a_2 first;
    public final a_2 second;
    public final int kind;
    public final String title;
    public final int index;

    public EditorStringLambda(String title, a_2 first, a_2 second, int index, int kind) {
        this.kind = kind;
        this.title = title;
        this.first = first;
        this.second = second;
        this.index = index;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (kind) {
            case 0:
                m_2 composer = (m_2) p1;
                // Both branches pass identical arguments, so kind is the only thing that selects
                // the target method.
                return EditorUiKt.openFlowEditorPage(title, first, second, index, composer, ((Integer) p2).intValue());
            default:
                return EditorUiKt.openFlowEditor(title, first, second, index, (m_2) p1, ((Integer) p2).intValue());
        }
    }
}
