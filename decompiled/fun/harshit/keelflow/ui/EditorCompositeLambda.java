/*
 * Two-argument callback that binds an a_2, a c_2 and an int. On invoke it forwards them, along
 * with the cast m_2 and the unboxed Integer, to one of five screen or dialog renderers in
 * EditorUiKt or ManageUiKt.
 */
package fun.harshit.keelflow.ui;

import H.m_2;

import O1.a_2;
import O1.c_2;
import O1.e_2;

public final class EditorCompositeLambda implements e_2 {
    public final int kind;
    public final a_2 arg;
    public final c_2 callback;
    /**
     * Passed through unchanged as the third argument in every branch.
     */
    public final int index;

    public EditorCompositeLambda(a_2 arg, c_2 callback, int index, int kind) {
        this.kind = kind;
        this.arg = arg;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Kinds 0 to 2 go to EditorUiKt, kind 3 goes to showImportExportScreen, and any other
        // value, such as 9, goes to showTemplatesScreen.
        switch (kind) {
            case 0:
                return EditorUiKt.renderTriggerPicker(arg, callback, index, (m_2) p1, ((Integer) p2).intValue());
            case 1:
                return EditorUiKt.renderConditionDialog(arg, callback, index, (m_2) p1, ((Integer) p2).intValue());
            case 2:
                return EditorUiKt.renderScheduleDialog(arg, callback, index, (m_2) p1, ((Integer) p2).intValue());
            case 3:
                return ManageUiKt.showImportExportScreen(arg, callback, index, (m_2) p1, ((Integer) p2).intValue());
            default:
                return ManageUiKt.showTemplatesScreen(arg, callback, index, (m_2) p1, ((Integer) p2).intValue());
        }
    }
}
