/*
 * Packs many unrelated one-argument callbacks into one Function1, with kind fixed at construction
 * choosing which one runs on invoke. Kinds 0 to 7 forward the argument to template, sync,
 * serialization and JSON helpers; 8 builds a transition spec; 9 to 14 adjust or leave a semantics
 * scope; and every other kind paints a themed background into a DrawHelpers. The argument's
 * runtime type must match the kind, since each branch casts it and a mismatch throws
 * ClassCastException.
 */
package fun.harshit.keelflow.engine;

import animation.Scope;
import animation.SpecFactory;
import animation.TransitionSpec;

import common.OffsetFactory;
import common.TemplateSource;

import drawing.DrawHelpers;

import kotlin.jvm.functions.Function1;

import fun.harshit.keelflow.sync.FlowIngest;
import fun.harshit.keelflow.sync.SyncKeys;

import graphics.BrushFactory;
import graphics.Brushes;
import graphics.Color;

import java.util.Map;

import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.json.JsonElementSerializer;
import kotlinx.serialization.json.JsonObject;

import lists.ListHelpers;

import measure.SizeAccess;

import motion.Easing;

import kotlin.Unit;

import semantics.SemanticsHelpers;
import semantics.SemanticsScope;

import app.ui.AnimationSpecs;
import app.ui.ComposeWidgetsKt;
import app.ui.DisplayMode;
import app.ui.MoreOptionsButtons;
import app.ui.ThemeProvider;
import app.ui.ThemeSnapshot;

public final class MixedDispatcher implements Function1 {
    public final int kind;

    public MixedDispatcher(int flags) {
        this.kind = flags;
    }

    @Override
    public final Object invoke(Object arg) {
        Unit unit = Unit.INSTANCE;
        // Branches that only act on the argument return Unit.INSTANCE, so every branch yields an
        // Object.
        switch (this.kind) {
            case 0:
                return Templates.usedPath$lambda$1((TemplateSource) arg);
            case 1:
                return FlowIngest.startedAtKey$lambda$6((RunRecord) arg);
            case 2:
                return FlowIngest.runIdKey$lambda$5((RunRecord) arg);
            case 3:
                return SyncKeys.toHex$lambda$2((Byte) arg);
            case 4:
                return SerialDescriptorsKt.a((ClassSerialDescriptorBuilder) arg);
            case 5:
                return SerialDescriptorsKt.b((ClassSerialDescriptorBuilder) arg);
            case 6:
                return JsonElementSerializer.a((ClassSerialDescriptorBuilder) arg);
            case 7:
                return JsonObject.a((Map.Entry) arg);
            case 8: {
                Scope scope = (Scope) arg;
                Easing easing = AnimationSpecs.easing;
                // Both specs are built fresh on each call and ignore the Scope argument; the first
                // wraps tweenSpec(200) with repeatable and the second wraps tweenSpec(120) with
                // infinite.
                return new TransitionSpec(SpecFactory.repeatable(AnimationSpecs.tweenSpec(200), 2), SpecFactory.infinite(AnimationSpecs.tweenSpec(120), 2));
            }
            case 9: {
                SemanticsScope scope = (SemanticsScope) arg;
                float halfScale = ComposeWidgetsKt.HalfScale;
                return unit;
            }
            case 10:
                SemanticsHelpers.markDecorative((SemanticsScope) arg);
                return unit;
            case 11:
                SemanticsHelpers.setLabel((SemanticsScope) arg, "Clear");
                return unit;
            case 12:
                SemanticsHelpers.markDecorative((SemanticsScope) arg);
                return unit;
            case 13: {
                SemanticsScope scope = (SemanticsScope) arg;
                return unit;
            }
            case 14:
                SemanticsHelpers.markDecorative((SemanticsScope) arg);
                return unit;
            default: {
                DrawHelpers drawHelpers = (DrawHelpers) arg;
                ThemeSnapshot snapshot = ThemeProvider.current();
                // Painting happens only in Full mode and only when isClarityModeWithoutLabel
                // returns false; otherwise nothing is drawn and Unit is still returned.
                if (snapshot.mode == DisplayMode.Full) {
                    if (!MoreOptionsButtons.isClarityModeWithoutLabel()) {
                        // The size is read on every call, so the glows track the current draw
                        // area.
                        long sizeFromSource = drawHelpers.size();
                        float width = SizeAccess.width(sizeFromSource);
                        float height = SizeAccess.height(sizeFromSource);
                        BrushFactory brushFactory = Brushes.Companion;
                        // Solid background, then three radial glows fading to transparent
                        DrawHelpers.drawRect$default(drawHelpers, BrushFactory.solid(brushFactory, snapshot.background), 0L, 0L, 0.0F, null, 126);
                        float intensity = snapshot.intensity;
                        // Each glow is placed and sized as fractions of the area; for a 1000 x
                        // 2000 area this one centres at (150, 100) with radius 900 and starts from
                        // primary at 0.26 times intensity.
                        DrawHelpers.drawRect$default(drawHelpers, BrushFactory.radial(brushFactory, ListHelpers.toList(new Color[]{new Color(Color.withAlpha(snapshot.primary, 0.26F * intensity)), new Color(Color.DEFAULT)}), OffsetFactory.at(0.15F * width, 0.05F * height), 0.9F * width), 0L, 0L, 0.0F, null, 126);
                        // For the same 1000 x 2000 area this glow centres at (950, 900) with
                        // radius 800 and starts from secondary at 0.12 times intensity.
                        DrawHelpers.drawRect$default(drawHelpers, BrushFactory.radial(brushFactory, ListHelpers.toList(new Color[]{new Color(Color.withAlpha(snapshot.secondary, intensity * 0.12F)), new Color(Color.DEFAULT)}), OffsetFactory.at(width * 0.95F, 0.45F * height), 0.8F * width), 0L, 0L, 0.0F, null, 126);
                        // Reads accents index 6, so accents must hold an entry there; the same
                        // area gives centre (300, 1900), radius 850 and alpha 0.13 times
                        // intensity.
                        DrawHelpers.drawRect$default(drawHelpers, BrushFactory.radial(brushFactory, ListHelpers.toList(new Color[]{new Color(Color.withAlpha(((Color) snapshot.accents.get(6)).value, intensity * 0.13F)), new Color(Color.DEFAULT)}), OffsetFactory.at(0.3F * width, height * 0.95F), width * 0.85F), 0L, 0L, 0.0F, null, 126);
                    }
                }

                return unit;
            }
        }
    }
}
