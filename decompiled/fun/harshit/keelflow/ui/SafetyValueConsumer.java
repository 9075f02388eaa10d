/*
 * Fourteen kinds map to setters in three helper groups: kinds 0 to 8 reach the first group, 9 to
 * 12 a second group, and every other kind the third, which sets the log retention days. Each
 * setter gets the config, the stored state and the converted value, and invoke returns the
 * setter's result.
 */
package fun.harshit.keelflow.ui;

import fun.harshit.keelflow.engine.SafetyConfig;

import kotlin.jvm.functions.Function1;

/**
 * One-argument setter for a single SafetyConfig field, chosen by kind. The argument is unboxed or
 * cast to that field's type.
 */
public final class SafetyValueConsumer implements Function1 {
    public final int kind;
    public final SafetyConfig config;
    /**
     * Passed unchanged to every setter alongside config; it is the only other stored value the
     * setters receive.
     */
    public final H.f0_2 state;

    public SafetyValueConsumer(SafetyConfig f, H.f0_2 s, int kind) {
        this.kind = kind;
        this.config = f;
        this.state = s;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                // Assigning the Integer to an int unboxes it, so a null argument throws a
                // NullPointerException and a non-Integer argument throws a ClassCastException;
                // kind 9 behaves the same way with Boolean.
                int v = (Integer) obj;
                return ComposableSingletons$ManageUiKt$3$2.setGlobalRunsPerHour(config, state, v);
            case 1:
                int v1 = (Integer) obj;
                return ComposableSingletons$ManageUiKt$3$2.setGlobalActionsPerHour(config, state, v1);
            case 2:
                int v2 = (Integer) obj;
                return ComposableSingletons$ManageUiKt$3$2.setDefaultProviderActionsPerHour(config, state, v2);
            case 3:
                int v3 = (Integer) obj;
                return ComposableSingletons$ManageUiKt$3$2.setMaxRecipients(config, state, v3);
            case 4:
                int v4 = (Integer) obj;
                return ComposableSingletons$ManageUiKt$3$2.setMaxChainDepth(config, state, v4);
            case 5:
                int v5 = (Integer) obj;
                return ComposableSingletons$ManageUiKt$3$2.setCircuitBreakerFailures(config, state, v5);
            case 6:
                int v6 = (Integer) obj;
                return ComposableSingletons$ManageUiKt$3$2.setRunawayRunsPerMinute(config, state, v6);
            case 7:
                int v7 = (Integer) obj;
                return ComposableSingletons$ManageUiKt$3$2.setMaxOpsPerRun(config, state, v7);
            case 8:
                int v8 = (Integer) obj;
                return ComposableSingletons$ManageUiKt$3$2.setApprovalTimeoutMinutes(config, state, v8);
            case 9:
                boolean v9 = (Boolean) obj;
                return ComposableSingletons$ManageUiKt$3$4.setQuietHoursEnabled(config, state, v9);
            case 10:
                // Kinds 10 and 11 keep the String as it is, so they are the only branches where a
                // null argument reaches the setter.
                String v10 = (String) obj;
                return ComposableSingletons$ManageUiKt$3$4.setQuietFrom(config, state, v10);
            case 11:
                String v11 = (String) obj;
                return ComposableSingletons$ManageUiKt$3$4.setQuietTo(config, state, v11);
            case 12:
                int v12 = (Integer) obj;
                return ComposableSingletons$ManageUiKt$3$4.setBatteryGuardPercent(config, state, v12);
            // Reached by kind 13 and by any value above 13 or below 0.
            default:
                int v13 = (Integer) obj;
                return ComposableSingletons$ManageUiKt$3$5.setLogRetentionDays(config, state, v13);
        }
    }
}
