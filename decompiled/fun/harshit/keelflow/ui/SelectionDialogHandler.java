/*
 * Holds two composable callbacks chosen by constructor. Kind 0 captures a String and returns the
 * result of BrowserUiKt.recomposeMessageBar. Kind 1 captures a List, calls app.ui.N0_2.m and
 * returns Unit. The two constructors take similar values in a different order, so the argument
 * order of a call decides the kind.
 */
package fun.harshit.keelflow.ui;

import androidx.compose.runtime.Composer;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final /* synthetic */ class SelectionDialogHandler implements Function2 {
    public final int kind;
    public final Object items;
    public final boolean enabled;
    public final Function0 onDone;
    public final int index;

    public SelectionDialogHandler(boolean enabled, Function0 onDone, List items, int index) {
        kind = 1;
        this.enabled = enabled;
        this.onDone = onDone;
        this.items = items;
        this.index = index;
    }

    public SelectionDialogHandler(int index, Function0 onDone, String items, boolean enabled) {
        kind = 0;
        this.items = items;
        this.enabled = enabled;
        this.onDone = onDone;
        this.index = index;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (kind) {
            case 0: {
                final Composer composer = (Composer) arg1;
                final int changed = ((Integer) arg2).intValue();
                Function0 onDone = (Function0) this.onDone;
                return BrowserUiKt.recomposeMessageBar((String) items, enabled, onDone, index, composer, changed);
            }
            // In this arm the incoming flags are unboxed but not used. The flags passed on come
            // from the captured index alone with the low bit set; for example, index 6 becomes 6 |
            // 1 = 7 before H.d_2.R receives it.
            default: {
                final Composer composer = (Composer) arg1;
                ((Integer) arg2).intValue();
                // restart with the forced-recompose bit set
                final int changed = H.d_2.R(index | 1);
                app.ui.N0_2.m(enabled, onDone, (List) items, composer, changed);
                // Unit.INSTANCE is returned here, whereas the kind 0 arm returns whatever its
                // callee returns.
                return Unit.INSTANCE;
            }
        }
    }
}
