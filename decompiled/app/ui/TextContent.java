/*
 * Captures the arguments of one UiComponentsKt.CancelButton call so that it can be replayed later
 * as a function of a composer and change bits.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import androidx.compose.ui.Modifier;

public final class TextContent implements Function2 {

    public final Function0 content;
    public final Modifier modifier;
    public final boolean enabled;
    public final boolean selected;
    public final long color;
    public final int changed;

    public TextContent(Function0 content, Modifier modifier, boolean enabled, boolean selected, long color, int changed) {
        this.content = content;
        this.modifier = modifier;
        this.enabled = enabled;
        this.selected = selected;
        this.color = color;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedBits) {
        Composer composer2 = (Composer) composer;
        ((Integer) changedBits).getClass();
        // As in IconContent, the stored mask is ORed with 1 and passed through H.d_2.R. The
        // incoming bits are only cast to Integer and are not otherwise read.
        UiComponentsKt.CancelButton(this.content, this.modifier, this.enabled, this.selected, this.color, composer2, H.d_2.R(this.changed | 1));
        return Unit.INSTANCE;
    }
}
