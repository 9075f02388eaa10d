/*
 * Maps one captured Function0 and int onto four composable screens chosen by kind: 0 is the
 * FlowAppKt assistant banner, and the others are ManageUiKt screens. Every arm takes the same
 * arguments, so the casts are done once before the switch.
 */
package fun.harshit.keelflow.ui;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final /* synthetic */ class ManageActionHandler implements Function2 {
    public final int kind;
    public final Function0 onDone;
    public final int index;

    public ManageActionHandler(Function0 onDone, int index, int kind) {
        this.kind = kind;
        this.onDone = onDone;
        this.index = index;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        final int kind = this.kind;
        final Composer composer = (Composer) arg1;
        final int changed = (Integer) arg2;
        switch (kind) {
            case 0:  return FlowAppKt.renderAssistantBanner(onDone, index, composer, changed);
            case 1:  return ManageUiKt.showPythonScreen(onDone, index, composer, changed);
            case 2:  return ManageUiKt.showProvidersScreen(onDone, index, composer, changed);
            // Kind 3 and any larger or negative value open the safety screen.
            default: return ManageUiKt.invokeSafetyScreen(onDone, index, composer, changed);
        }
    }
}
