/*
 * Bundles several one-argument callbacks into one class: kind selects the behaviour, and target is
 * the object that behaviour closes over. Kinds 0 and 1 compare target with the argument through
 * FakeServerGateway, 2 to 6 forward to serialization helpers, 7 renders the argument widget with
 * target as its state, and any other kind animates a graphics layer from a float source.
 */
package fun.harshit.keelflow.providers;

import dimens.LazyKt;

import kotlin.jvm.functions.Function1;

import fun.harshit.keelflow.engine.PythonTrigger;
import fun.harshit.keelflow.engine.WatchSpec;

import graphics.GraphicsLayer;

import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.descriptors.SerialDescriptorImpl;
import kotlinx.serialization.internal.ObjectSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.TripleSerializer;
import kotlinx.serialization.modules.SerializersModuleCollector;

import motion.FloatSource;

import kotlin.Unit;

import widgets.WidgetRenderer;
import widgets.WidgetState;

public final class GatewayDispatch implements Function1 {
    public final int kind;
    /**
     * Its type depends on kind, such as WatchSpec for 0 and FloatSource for the default; a
     * mismatched pairing throws ClassCastException on invoke.
     */
    public final Object target;

    public GatewayDispatch(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.kind) {
            case 0:
                return FakeServerGateway.sameNonBlankWatchId$lambda$31((WatchSpec) this.target, (WatchSpec) arg);
            case 1:
                return FakeServerGateway.samePythonName$lambda$32((PythonTrigger) this.target, (PythonTrigger) arg);
            case 2: {
                // Unboxing a null argument throws NullPointerException.
                int index = (Integer) arg;
                return SerialDescriptorImpl.b((SerialDescriptorImpl) this.target, index);
            }
            case 3:
                return ObjectSerializer.a((ObjectSerializer) this.target, (ClassSerialDescriptorBuilder) arg);
            case 4: {
                int index = (Integer) arg;
                return PluginGeneratedSerialDescriptor.a((PluginGeneratedSerialDescriptor) this.target, index);
            }
            case 5:
                return TripleSerializer.a((TripleSerializer) this.target, (ClassSerialDescriptorBuilder) arg);
            case 6:
                return SerializersModuleCollector.DefaultImpls.a((KSerializer) this.target, (List) arg);
            case 7:
                WidgetRenderer.render((WidgetRenderer) arg, (WidgetState) this.target, 0, 0);
                return Unit.INSTANCE;
            default: {
                GraphicsLayer layer = (GraphicsLayer) arg;
                float progress = ((Number) ((FloatSource) this.target).get()).floatValue();
                // Example: progress 0.5 gives scale 0.96 and alpha 0.5; progress 2.0 clamps to
                // 1.05, giving scale 1.004 and alpha 1.0; a negative progress gives scale 0.92 and
                // alpha 0.
                float clamped = LazyKt.clamp(progress, 0.0F, 1.05F);
                // Scales from 0.92 up to about 1.0 as progress grows
                float scale = 0.92F + clamped * 0.08F;
                layer.setScaleX(scale);
                layer.setScaleY(scale);
                // Alpha uses its own 0 to 1 clamp, so the overshoot up to 1.05 reaches the scale
                // only.
                layer.setAlpha(LazyKt.clamp(progress, 0.0F, 1.0F));
                return Unit.INSTANCE;
            }
        }
    }
}
