/*
 * Maps one integer kind to one of thirty fixed, argument-free builder calls in the manage,
 * import-export, browser and editor helpers, and returns whatever that helper produces. The kind
 * is set once in the constructor and read on every invoke, and nothing is cached, so each call
 * delegates afresh.
 */
package fun.harshit.keelflow.ui;

import kotlin.jvm.functions.Function0;

/**
 * Zero-argument factory for initial screen state, picked by kind. It holds nothing else, so
 * instances with equal kinds behave the same.
 */
public final class ScreenThunk implements Function0 {
    /**
     * This is the only field, and it is final, so an instance's behaviour is fixed when it is
     * built. The value is never range-checked.
     */
    public final int kind;

    /**
     * Any int is accepted here. For example, new ScreenThunk(3) later yields newScheduleState(),
     * while new ScreenThunk(30) reaches the default branch.
     */
    public ScreenThunk(int kind) {
        this.kind = kind;
    }

    /**
     * The result is typed as Object, so callers must cast it to whatever the chosen helper
     * returns. A wrong cast fails only at the caller's cast, not in this method.
     */
    @Override
    public final Object invoke() {
        // Kinds 0 to 5 build manage-screen states, 6 the backup message, 7 to 11 browser-screen
        // values, and 12 onward editor states.
        switch (kind) {
            case 0:
                return ComposableSingletons$ManageUiKt$4.newNameState();
            case 1:
                return ComposableSingletons$ManageUiKt$4.newDefaultSourceState();
            case 2:
                return ComposableSingletons$ManageUiKt$4.newSourceState();
            case 3:
                return ComposableSingletons$ManageUiKt$4.newScheduleState();
            case 4:
                return ComposableSingletons$ManageUiKt$4.newFalseState();
            case 5:
                return ComposableSingletons$ManageUiKt$4.newParamsState();
            case 6:
                // Kind 6 is the only branch that calls the import-export helper.
                return ManageUiKt$ImportExportScreen$1.createBackupMessageState();
            case 7:
                return BrowserUiKt.noOpAction();
            case 8:
                return BrowserUiKt.createStopDialogState();
            case 9:
                return BrowserUiKt.emptyStringState();
            case 10:
                return BrowserUiKt.emptyNullableState();
            case 11:
                return BrowserUiKt.createStartDialogState();
            case 12:
                // Kinds 12 to 28 each call one EditorUiKt builder with no arguments, so these
                // values carry nothing from the caller.
                return EditorUiKt.blankPickerTextState();
            case 13:
                return EditorUiKt.triggerIndexState();
            case 14:
                return EditorUiKt.triggerPickerOpenState();
            case 15:
                return EditorUiKt.addTargetState();
            case 16:
                return EditorUiKt.conditionDialogOpenState();
            case 17:
                return EditorUiKt.realModeDialogOpenState();
            case 18:
                return EditorUiKt.simulateDialogOpenState();
            case 19:
                return EditorUiKt.deleteDialogOpenState();
            case 20:
                return EditorUiKt.conditionKindState();
            case 21:
                return EditorUiKt.conditionLeftState();
            case 22:
                return EditorUiKt.conditionOpState();
            case 23:
                return EditorUiKt.blankConditionValueState();
            case 24:
                return EditorUiKt.startTimeState();
            case 25:
                return EditorUiKt.endTimeState();
            case 26:
                return EditorUiKt.conditionWeekdaysState();
            case 27:
                return EditorUiKt.negatedState();
            case 28:
                return EditorUiKt.scheduleKindState();
            // Kind 29 and any unlisted kind, negatives included, produce the daily time state.
            // Renumbering cases changes what every caller's kind means.
            default:
                return EditorUiKt.dailyTimeState();
        }
    }
}
