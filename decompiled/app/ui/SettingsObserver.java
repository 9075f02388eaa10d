/*
 * Whenever the observed content changes, refreshes AnimationSettings.animatorDurationScale with
 * the value read from AnimationSettings.getAnimatorDurationScale().
 */
package app.ui;

import android.database.ContentObserver;
import android.os.Handler;

public final class SettingsObserver extends ContentObserver {
    public SettingsObserver(Handler handler) {
        super(handler);
    }

    @Override
    public final void onChange(boolean z) {
        AnimationSettings.animatorDurationScale.i(AnimationSettings.getAnimatorDurationScale());
    }
}
