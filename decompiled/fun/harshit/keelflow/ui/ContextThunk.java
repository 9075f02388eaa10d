/*
 * Runs one of two Context-dependent actions. The constructor's parameter order decides which one,
 * so no kind is passed in.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import android.content.Context;

// Zero-argument callback that needs a Context; the constructor used decides the kind.
public final class ContextThunk implements O1.a_2 {
    public final int kind;
    public final h0_2 state;
    public final Context context;

    /**
     * A state-then-context argument order sets kind 1, which leads to shareBackup.
     */
    public ContextThunk(h0_2 state, Context context) {
        this.kind = 1;
        this.state = state;
        this.context = context;
    }

    /**
     * A context-then-state argument order sets kind 0, the only way to reach openVaultAction.
     */
    public ContextThunk(Context context, h0_2 state) {
        this.kind = 0;
        this.context = context;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                Context context = this.context;
                return BrowserUiKt$JobDetail$4$6.openVaultAction(state, context);
            default:
                return ManageUiKt$ImportExportScreen$1$1.shareBackup(this.state, this.context);
        }
    }
}
