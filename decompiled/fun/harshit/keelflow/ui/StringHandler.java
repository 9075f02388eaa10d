/*
 * Passes one incoming value, together with the captured h0_2, to one of thirty setters picked by
 * kind. Most kinds expect a String. Kinds 6 and 13 expect a Boolean and kind 15 an AddTarget.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

// Single-argument callback that passes a value to the state setter selected by kind.
public final class StringHandler implements O1.c_2 {
    public final int kind;
    /**
     * The same ctx is passed unchanged to every setter.
     */
    public final h0_2 ctx;

    public StringHandler(int kind, h0_2 ctx) {
        this.kind = kind;
        this.ctx = ctx;
    }

    @Override
    public final Object invoke(Object input) {
        // A String cast lets null through to the setter. Only the Boolean branches reject null.
        switch (kind) {
            case 0:
                return BrowserUiKt$JobDetail$4$6.setMessage(ctx, (String) input);
            case 1:
                return BrowserUiKt$StartDialog$2.updateTask(ctx, (String) input);
            case 2:
                return ComposableSingletons$ManageUiKt$4$3.setName(ctx, (String) input);
            case 3:
                return ComposableSingletons$ManageUiKt$4$3.setSource(ctx, (String) input);
            case 4:
                return ComposableSingletons$ManageUiKt$4$3.setSchedule(ctx, (String) input);
            case 5:
                return ComposableSingletons$ManageUiKt$4$3.setOnEvent(ctx, (String) input);
            case 6: {
                // Unboxing throws NullPointerException on a null input. The same holds in case 13.
                boolean booleanValue = (Boolean) input;
                return ComposableSingletons$ManageUiKt$4$3.setEnabled(ctx, booleanValue);
            }
            case 7:
                return ComposableSingletons$ManageUiKt$4$3.setSample(ctx, (String) input);
            case 8:
                return EditorUiKt$ConditionDialog$2.setFrom(ctx, (String) input);
            case 9:
                return EditorUiKt$ConditionDialog$2.setTo(ctx, (String) input);
            case 10:
                return EditorUiKt$ConditionDialog$2.setDays(ctx, (String) input);
            case 11:
                return EditorUiKt$ConditionDialog$2.setLeft(ctx, (String) input);
            case 12:
                return EditorUiKt$ConditionDialog$2.setRight(ctx, (String) input);
            case 13: {
                boolean booleanValue = (Boolean) input;
                return EditorUiKt$ConditionDialog$2.setNegated(ctx, booleanValue);
            }
            case 14:
                return EditorUiKt$FlowEditor$2$5.setEditedStepId(ctx, (String) input);
            case 15:
                // The only branch that casts the input to AddTarget, so a String here throws
                // ClassCastException.
                return EditorUiKt$FlowEditor$2$5.openStepTargetDialog(ctx, (AddTarget) input);
            case 16:
                return EditorUiKt$ScheduleDialog$2.setInMin(ctx, (String) input);
            case 17:
                return EditorUiKt$ScheduleDialog$2.setEvery(ctx, (String) input);
            case 18:
                return EditorUiKt$ScheduleDialog$2.setCron(ctx, (String) input);
            case 19:
                return EditorUiKt$ScheduleDialog$2.setTime(ctx, (String) input);
            case 20:
                return EditorUiKt$ScheduleDialog$2.setDays(ctx, (String) input);
            case 21:
                return EditorUiKt$ScheduleDialog$2.setDay(ctx, (String) input);
            case 22:
                return EditorUiKt$SimulateDialog$2.setRaw(ctx, (String) input);
            case 23:
                return EditorUiKt$StepDialog$2.updateStepLabel(ctx, (String) input);
            case 24:
                return EditorUiKt$TriggerPicker$1.updateSearchQuery(ctx, (String) input);
            case 25:
                return ManageUiKt$ImportExportScreen$1$2.setTextValue(ctx, (String) input);
            case 26:
                return ServerUiKt$WatchDialog$3.setMember(ctx, (String) input);
            case 27:
                return ServerUiKt$WatchDialog$3.setName(ctx, (String) input);
            case 28:
                return ServerUiKt$WatchDialog$3.setCooldown(ctx, (String) input);
            // Kind 29 and every other unlisted value call setTtlDays.
            default:
                return ServerUiKt$WatchDialog$3.setTtlDays(ctx, (String) input);
        }
    }
}
