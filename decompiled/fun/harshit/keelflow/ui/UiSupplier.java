/*
 * Maps 24 integer choices onto no-argument factory calls in EditorUiKt, FlowAppKt, PresetsKt and
 * ServerUiKt. The chosen factory is called again on every invoke, with no caching in this class.
 */
package fun.harshit.keelflow.ui;

import O1.a_2;

/**
 * Supplies initial UI state or a preset, chosen by {@code kind}.
 */
public final class UiSupplier implements a_2 {
    /**
     * Explicit values run from 0 to 22, and any other value, such as 23 or -1, returns
     * ServerUiKt.watchListState().
     */
    public final int kind;

    public UiSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // Kinds 0 to 4 supply EditorUiKt schedule-editor state for weekdays, month day,
                // interval, cron expression and one-off minutes.
                return EditorUiKt.scheduleWeekdaysState();
            case 1:
                return EditorUiKt.monthDayState();
            case 2:
                return EditorUiKt.intervalState();
            case 3:
                return EditorUiKt.cronExprState();
            case 4:
                return EditorUiKt.onceMinutesState();
            case 5:
                // Kinds 5 to 11 supply FlowAppKt state holders for a dialog flag, the screen
                // route, a nullable string, a refresh counter, search text and two filters.
                return FlowAppKt.newDialogFlagState();
            case 6:
                return FlowAppKt.newScreenRouteState();
            case 7:
                return FlowAppKt.newNullableStringState();
            case 8:
                return FlowAppKt.newRefreshCounterState();
            case 9:
                return FlowAppKt.newSearchTextState();
            case 10:
                return FlowAppKt.newStatusFilterState();
            case 11:
                return FlowAppKt.newModeFilterState();
            case 12:
                // Kinds 12 to 19 return PresetsKt presets. The numbers after them are already
                // bound to watch state, so inserting a preset here would shift every later kind.
                return PresetsKt.weeklySummaryPreset();
            case 13:
                return PresetsKt.batteryPreset();
            case 14:
                return PresetsKt.carBluetoothPreset();
            case 15:
                return PresetsKt.followUpPreset();
            case 16:
                return PresetsKt.bankLinkPreset();
            case 17:
                return PresetsKt.morningRoutinePreset();
            case 18:
                return PresetsKt.serverAlertPreset();
            case 19:
                return PresetsKt.externalFirePreset();
            case 20:
                // Kinds 20 to 22, together with the default branch, supply ServerUiKt watch state.
                return ServerUiKt.watchStatusState();
            case 21:
                return ServerUiKt.watchEnabledState();
            case 22:
                return ServerUiKt.watchFilterState();
            default:
                return ServerUiKt.watchListState();
        }
    }
}
