/*
 * Combines one captured value with one incoming value, and kind sets the type each must have. Both
 * are cast on invoke. A mismatch throws ClassCastException and a null Boolean throws
 * NullPointerException.
 */
package fun.harshit.keelflow.ui;

import android.content.Context;

import fun.harshit.keelflow.engine.Schedule;
import fun.harshit.keelflow.engine.Step;

// Single-argument callback over a single captured value, dispatched by kind.
public final class ValueHandler implements O1.c_2 {
    public final int kind;
    public final Object value;

    public ValueHandler(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke(Object input) {
        // Roles differ by kind. Case 0 uses value as a String with a Context input, and case 1
        // uses an O1.a_2 with a Boolean. Case 2 uses an O1.c_2 with a Schedule, and the default
        // takes two Steps, captured first.
        switch (kind) {
            case 0:
                String value = (String) this.value;
                return BrowserUiKt$TakeoverDialog$2.createWebView((Context) input, value);
            case 1:
                boolean booleanValue = (Boolean) input;
                return FlowAppKt$HomeScreen$1$1$2.setKillSwitchAndRefresh((O1.a_2) this.value, booleanValue);
            case 2:
                return EditorUiKt.emitScheduleTrigger((O1.c_2) this.value, (Schedule) input);
            default:
                return EditorUiKt.firstStep((Step) this.value, (Step) input);
        }
    }
}
