/*
 * Maps one input to a result using one of seventeen functions picked by kind. No captured values
 * are used. The input's type is fixed by the branch, and a mismatch throws ClassCastException.
 */
package fun.harshit.keelflow.ui;

import android.content.Context;
import android.webkit.WebView;

import fun.harshit.keelflow.engine.RunRecord;
import fun.harshit.keelflow.engine.Step;
import fun.harshit.keelflow.engine.StepRecord;
import fun.harshit.keelflow.engine.Trigger;

import java.util.Map;

// Capture-free single-argument callback, dispatched by kind.
public final class ObjectMapper implements O1.c_2 {
    /**
     * kind is the only field, so two instances with equal kind behave the same.
     */
    public final int kind;

    public ObjectMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            case 0:
                return BrowserUiKt$TakeoverDialog$2.disposeWebView((WebView) input);
            case 1:
                return EditorUiKt$FlowEditor$2$5.emptyStep((Step) input);
            case 2:
                return FlowAppKt$FlowList$2$2.summarizeTrigger((Trigger) input);
            case 3:
                // Cases 3, 4, 5, 7 and 8 all take a Map.Entry but format it through different
                // functions.
                return ServerUiKt$ServerScreen$1$6.formatEntry((Map.Entry) input);
            case 4:
                return ServerUiKt$WatchDialog$3$9$1$1.formatEntry((Map.Entry) input);
            case 5:
                return EditorUiKt.triggerParamLine((Map.Entry) input);
            case 6:
                return EditorUiKt.bulletLine((String) input);
            case 7:
                return EditorUiKt.sampleFieldLine((Map.Entry) input);
            case 8:
                return EditorUiKt.paramSummary((Map.Entry) input);
            case 9:
                return FlowAppKt.formatRunSummary((RunRecord) input);
            case 10:
                return FlowAppKt.formatStepLine((StepRecord) input);
            // Cases 11 to 15 and the default each take a Context. Kind 16 and any other unlisted
            // value go to isDndAccessGranted.
            case 11:
                return ManageUiKt.isCalendarGranted((Context) input);
            case 12:
                return ManageUiKt.isBluetoothConnectGranted((Context) input);
            case 13:
                return ManageUiKt.isNotificationsGranted((Context) input);
            case 14:
                return ManageUiKt.isExactAlarmGranted((Context) input);
            case 15:
                return ManageUiKt.isNotificationListenerGranted((Context) input);
            default:
                return ManageUiKt.isDndAccessGranted((Context) input);
        }
    }
}
