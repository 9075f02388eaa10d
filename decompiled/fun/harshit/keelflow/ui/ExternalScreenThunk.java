package fun.harshit.keelflow.ui;

import android.content.Context;

import kotlin.jvm.functions.Function0;

/**
 * Zero-argument callback that runs one of two actions on the stored context; kind picks which.
 */
public final class ExternalScreenThunk implements Function0 {
    public final int kind;
    public final Context context;

    public ExternalScreenThunk(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        // Kind 0 opens app settings; any other kind, not only 1, opens the assistant flows.
        switch (kind) {
            case 0:
                return ComposableSingletons$ManageUiKt$2$1.openAppSettings(context);
            default:
                return FlowAppKt$AssistantBanner$1.openAssistantFlows(context);
        }
    }
}
