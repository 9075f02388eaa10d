/*
 * Captures the arguments of one UiComponentsKt.Icon call so that it can be replayed later as a
 * two-argument function taking a composer and change bits.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

public final class IconContent implements Function2 {

    public final ImageVector imageVector;
    public final Modifier modifier;
    public final long color;
    public final float alpha;
    public final int changed;
    public final int flags;

    public IconContent(ImageVector imageVector, Modifier modifier, long color, float alpha, int changed, int flags) {
        this.imageVector = imageVector;
        this.modifier = modifier;
        this.color = color;
        this.alpha = alpha;
        this.changed = changed;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changedBits) {
        Composer composer2 = (Composer) composer;
        ((Integer) changedBits).getClass();
        int changed = this.changed;
        int flags = this.flags;
        // The stored changed mask is ORed with 1 before passing through H.d_2.R. The incoming
        // changedBits is only cast to Integer, which throws if it is anything else, and is
        // otherwise ignored.
        UiComponentsKt.Icon(this.imageVector, this.modifier, this.color, this.alpha, composer2, H.d_2.R(changed | 1), flags);
        return Unit.INSTANCE;
    }
}
