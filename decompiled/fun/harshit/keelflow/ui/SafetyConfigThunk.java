/*
 * Zero-argument callback that passes its stored SafetyConfig to one of three init helpers, chosen
 * by kind, and returns that helper's result.
 */
package fun.harshit.keelflow.ui;

import fun.harshit.keelflow.engine.SafetyConfig;

import kotlin.jvm.functions.Function0;

public final class SafetyConfigThunk implements Function0 {
    public final int kind;
    public final SafetyConfig config;

    public SafetyConfigThunk(SafetyConfig f, int kind) {
        this.kind = kind;
        this.config = f;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return ComposableSingletons$ManageUiKt$3$3.initHttpHosts(config);
            case 1:
                return ComposableSingletons$ManageUiKt$3$3.initRecipients(config);
            // Kind 2 and any value other than 0 or 1 both end here.
            default:
                return ComposableSingletons$ManageUiKt$3$3.initPackages(config);
        }
    }
}
