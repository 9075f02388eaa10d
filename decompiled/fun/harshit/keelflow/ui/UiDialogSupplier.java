/*
 * No-argument supplier bound to an h0_2 and a String. Invoking it passes both to one of four
 * dialog selection handlers, for a condition kind, a schedule kind, a watch member or a watch
 * field.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import O1.a_2;

public final class UiDialogSupplier implements a_2 {
    public final h0_2 state;
    public final String text;
    public final int kind;

    public UiDialogSupplier(String text, h0_2 state, int kind) {
        this.kind = kind;
        this.text = text;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Kind 3 and every unmatched value fall through to onFieldSelected.
        switch (kind) {
            case 0:
                return EditorUiKt$ConditionDialog$2$1.setKind(state, text);
            case 1:
                return EditorUiKt$ScheduleDialog$2$1.onKindSelected(state, text);
            case 2:
                return ServerUiKt$WatchDialog$3$3.selectMember(state, text);
            default:
                return ServerUiKt$WatchDialog$3$6$1.onFieldSelected(state, text);
        }
    }
}
