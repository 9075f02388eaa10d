/*
 * Defers one of two calls on a captured object until invoke runs; the kind fixed at construction
 * picks the call, and target must have the type that call casts to, or invoke throws
 * ClassCastException.
 */
package fun.harshit.keelflow.engine;

import kotlin.jvm.functions.Function0;

import kotlinx.serialization.descriptors.SerialDescriptorImpl;

public final class EngineThunk implements Function0 {
    public final int kind;
    public final Object target;

    public EngineThunk(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // Kind 0 reads the engine's circuit-breaker failures; every other kind casts target to
        // SerialDescriptorImpl.
        switch (this.kind) {
            case 0:
                return FlowEngine.circuitBreakerFailures((FlowEngine) this.target);
            // Negative kinds land here too, so only exactly 0 reaches the engine path.
            default:
                return SerialDescriptorImpl.a((SerialDescriptorImpl) this.target);
        }
    }
}
