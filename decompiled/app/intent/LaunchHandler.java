/*
 * Declares the three steps a launch handler must supply: build an Intent for an activity, parse an
 * Intent back into a result object, and prepare a PreparedLaunch.
 */
package app.intent;

import launch.PreparedLaunch;

import android.content.Intent;

import fun.harshit.keelflow.MainActivity;

public abstract class LaunchHandler {
    public abstract Intent buildIntent(MainActivity activity, String value);

    public abstract Object parseResult(Intent data, int value);

    public abstract PreparedLaunch prepare(MainActivity activity, String value);
}
