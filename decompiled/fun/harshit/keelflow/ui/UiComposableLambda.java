/*
 * Two-argument callback that dispatches on kind to one of four renderers in EditorUiKt or
 * ManageUiKt. Its bound values sit in loosely typed fields that each branch casts back. The
 * callback field is held as f_2 and narrowed to c_2 or e_2 per branch, while name and arg hold a
 * Flow, a String or an a_2 depending on kind.
 */
package fun.harshit.keelflow.ui;

import B1.f_2;

import H.m_2;

import O1.a_2;
import O1.c_2;
import O1.e_2;

import fun.harshit.keelflow.engine.Flow;

public final class UiComposableLambda implements e_2 {
    public final int kind;
    public final Object arg;
    public final f_2 callback;
    public final Object name;
    public final int index;

    /**
     * Fixes kind 1, the step-kind picker, so this constructor takes no kind parameter.
     */
    public UiComposableLambda(a_2 arg, c_2 callback, String name, int index) {
        this.kind = 1;
        this.arg = arg;
        this.callback = callback;
        this.name = name;
        this.index = index;
    }

    /**
     * General form: the types stored in name, arg and callback must match what the chosen kind
     * casts them to, or invoke throws.
     */
    public UiComposableLambda(Object name, Object arg, f_2 callback, int index, int kind) {
        this.kind = kind;
        this.name = name;
        this.arg = arg;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (kind) {
            case 0:
                return EditorUiKt.renderSimulateDialog((Flow) name, (a_2) arg, (c_2) callback, index, (m_2) p1, ((Integer) p2).intValue());
            case 1:
                return EditorUiKt.renderStepKindPicker((a_2) arg, (c_2) callback, (String) name, index, (m_2) p1, ((Integer) p2).intValue());
            case 2:
                // Kind 2 expects both name and arg to be Strings. Any kind above 2 or below 0
                // reaches showPage.
                return EditorUiKt.renderNumberField((String) name, (String) arg, (c_2) callback, index, (m_2) p1, ((Integer) p2).intValue());
            default:
                return ManageUiKt.showPage((String) name, (a_2) arg, (e_2) callback, index, (m_2) p1, ((Integer) p2).intValue());
        }
    }
}
