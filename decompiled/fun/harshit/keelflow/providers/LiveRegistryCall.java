/*
 * Defers one of two setup steps on a held LiveRegistry until invoke. Kind 0 runs initBuiltins, any
 * other kind runs initBuiltinIds, and the call's result is returned.
 */
package fun.harshit.keelflow.providers;

import kotlin.jvm.functions.Function0;

public final class LiveRegistryCall implements Function0 {
    public final int kind;
    public final LiveRegistry registry;

    public LiveRegistryCall(LiveRegistry registry, int kind) {
        this.kind = kind;
        this.registry = registry;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return LiveRegistry.initBuiltins$lambda$2(this.registry);
            default:
                return LiveRegistry.initBuiltinIds$lambda$1(this.registry);
        }
    }
}
