/*
 * One-argument callback that hands a String, together with the stored config, state and holder, to
 * one of three setters picked by kind, and returns the setter's result.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import fun.harshit.keelflow.engine.SafetyConfig;

import kotlin.jvm.functions.Function1;

public final class SafetyStringConsumer implements Function1 {
    public final int kind;
    public final SafetyConfig config;
    public final h0_2 state;
    public final H.f0_2 holder;

    public SafetyStringConsumer(SafetyConfig f, h0_2 s, H.f0_2 h, int kind) {
        this.kind = kind;
        this.config = f;
        this.state = s;
        this.holder = h;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = kind;
        // The cast runs before the switch, so any argument that is not a String throws for every
        // kind, while null gets through to the setter.
        String v = (String) obj;
        switch (i) {
            case 0:
                return ComposableSingletons$ManageUiKt$3$3.setHttpHosts(config, state, holder, v);
            case 1:
                return ComposableSingletons$ManageUiKt$3$3.setRecipients(config, state, holder, v);
            default:
                return ComposableSingletons$ManageUiKt$3$3.setPackages(config, state, holder, v);
        }
    }
}
