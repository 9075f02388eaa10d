/*
 * Holds three preset composable bodies, one per shared instance, chosen by kind. Kind 0 draws the
 * drag handle, and kind 1 draws the search icon tinted with the current theme's tint color. Any
 * other kind calls E.v_2.a with a value read from the composition local E.I_2.a. Every branch
 * first checks the change bits so that an unchanged call can be skipped.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class PreviewContent implements Function2 {

    /**
     * These three instances are shared, so the objects themselves hold no per-call state beyond
     * kind.
     */
    public static final PreviewContent withDefault = new PreviewContent(0);
    public static final PreviewContent withIcon = new PreviewContent(1);
    public static final PreviewContent withActions = new PreviewContent(2);
    
    public final int kind;
    
    public PreviewContent(int kind) {
        this.kind = kind;
    }
    
    @Override
    public final Object invoke(Object composer, Object changedBits) {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                Composer composer2 = (Composer) composer;
                // Skipping happens only when the low two bits equal 2 and the composer reports
                // skipping. For example, bits 6 give 6 & 3 = 2 and may skip, while bits 7 give 3
                // and always draw.
                if ((((Number) changedBits).intValue() & 3) == 2) {
                    ComposerImpl composerImpl = (ComposerImpl) composer2;
                    if (composerImpl.getSkipping()) {
                        composerImpl.skipToGroupEnd();
                        return unit;
                    }
                }

                ComposeWidgetsKt.DragHandle(composer2, 0);

                return unit;
            }
            case 1: {
                Composer composer2 = (Composer) composer;
                if ((((Number) changedBits).intValue() & 3) == 2) {
                    ComposerImpl composerImpl = (ComposerImpl) composer2;
                    if (composerImpl.getSkipping()) {
                        composerImpl.skipToGroupEnd();
                        return unit;
                    }
                }

                int index = AppIcons.defaultIndex;
                // getSearch returns the cached or looked-up vector, so repeated recompositions do
                // not rebuild the path.
                UiComponentsKt.Icon(AppIcons.getSearch(), null, ThemeProvider.current().tintColor, 0.0f, composer2, 48, 20);

                return unit;
            }
            default: {
                Composer composer2 = (Composer) composer;
                if ((((Number) changedBits).intValue() & 3) == 2) {
                    ComposerImpl composerImpl = (ComposerImpl) composer2;
                    if (composerImpl.getSkipping()) {
                        composerImpl.skipToGroupEnd();
                        return unit;
                    }
                }

                E.v_2 defaults = E.v_2.a;
                H.g1_2 local = E.I_2.a;
                // The composer is cast to ComposerImpl to read the local, so this branch requires
                // that implementation.
                defaults.a(null, 0.0f, 0.0f, null, ((E.G_2) ((ComposerImpl) composer2).consume(local)).A, composer2, 196608, 15);

                return unit;
            }
        }
    }
}
