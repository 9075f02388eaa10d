/*
 * On each broadcast, stores the current result of isPowerSaveModeEnabled() into
 * powerSaveModeState, which PressableLambda reads.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ThemeChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        AnimationSettings.powerSaveModeState.setValue(AnimationSettings.isPowerSaveModeEnabled());
    }
}
