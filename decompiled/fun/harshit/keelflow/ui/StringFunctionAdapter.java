/*
 * Passes a String and one captured MutableState to one of four setters chosen by kind. Kinds 0 to
 * 2 use FlowAppKt setters, and any other value uses ServerUiKt.setServerQuery.
 */
package fun.harshit.keelflow.ui;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class StringFunctionAdapter implements Function1 {
    public final int kind;
    public final MutableState context;

    public StringFunctionAdapter(int kind, MutableState context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke(Object it) {
        switch (kind) {
            case 0:
                return FlowAppKt.onSearchChanged(context, (String) it);
            case 1:
                return FlowAppKt.setSelectedFlowId(context, (String) it);
            case 2:
                return FlowAppKt.setScreenRoute(context, (String) it);
            default:
                return ServerUiKt.setServerQuery(context, (String) it);
        }
    }
}
