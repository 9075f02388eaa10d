/*
 * Binds up to three arguments to one of thirteen UI actions and runs that action as a
 * zero-argument callback. The three fields are untyped, and kind tells invoke how to cast them and
 * which helper receives them. The constructor's argument order must therefore match the branch for
 * that kind.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import android.content.Context;

import c.e_2;

import fun.harshit.keelflow.engine.ActionSpec;
import fun.harshit.keelflow.engine.CatalogEntry;
import fun.harshit.keelflow.engine.Condition;
import fun.harshit.keelflow.engine.Flow;
import fun.harshit.keelflow.engine.FlowProvider;
import fun.harshit.keelflow.engine.Op;
import fun.harshit.keelflow.engine.ProviderDescription;
import fun.harshit.keelflow.engine.Schedule;
import fun.harshit.keelflow.engine.TriggerSpec;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PayloadThunk implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Nothing here ties kind to the argument types, so a wrong type shows up as a
     * ClassCastException only when invoke runs, for example a non-List first value with kind 11.
     */
    public PayloadThunk(Object a, Object b, Object c, int kind) {
        this.kind = kind;
        this.first = a;
        this.second = b;
        this.third = c;
    }

    @Override
    public final Object invoke() {
        // Every branch passes first, second and third in that order except kind 8, and the local
        // variables only name a field before the call.
        switch (kind) {
            case 0:
                Context c = (Context) third;
                return ComposableSingletons$ManageUiKt$2$1$1$1.grantAction((PermRow) first, (e_2) second, c);
            case 1:
                return ComposableSingletons$ManageUiKt$4.refreshOnClick((e2.c_2) first, (h0_2) second, (h0_2) third);
            case 2:
                h0_2 m = (h0_2) third;
                return ComposableSingletons$ManageUiKt$4$3.launchWithNameAndSource((Z1.x_2) first, (h0_2) second, m);
            case 3:
                Op op = (Op) third;
                return EditorUiKt$CondEditor$3.changeOp((Function1) first, (Condition.Cmp) second, op);
            case 4:
                ActionSpec a = (ActionSpec) third;
                return EditorUiKt$StepKindPicker$1.addActionStep((Function1) first, (ProviderDescription) second, a);
            case 5:
                h0_2 pickerState = (h0_2) third;
                return EditorUiKt$TriggerPicker$1.selectProviderTrigger((FlowProvider) first, (TriggerSpec) second, pickerState);
            case 6:
                h0_2 importError = (h0_2) third;
                return ManageUiKt$ImportExportScreen$1$2.importFlowText((Function1) first, (h0_2) second, importError);
            case 7:
                Function1 action = (Function1) third;
                return ServerUiKt$WatchDialog$3.createFlow((CatalogEntry) first, (String) second, action);
            // Kind 8 passes the String from first last, after the two states held in second and
            // third.
            case 8:
                String key = (String) first;
                return ServerUiKt$WatchDialog$3$5.onConditionSelected((h0_2) second, (h0_2) third, key);
            case 9:
                Flow it = (Flow) second;
                h0_2 flowState = (h0_2) third;
                return EditorUiKt.launchFlowAction((Z1.x_2) first, it, flowState);
            // For example, new PayloadThunk(flow, fn, state, 10) calls backToDryRun(flow, fn,
            // state) with the fields in their stored order.
            case 10:
                return EditorUiKt.backToDryRun((Flow) first, (Function0) second, (h0_2) third);
            case 11:
                h0_2 busy = (h0_2) third;
                return EditorUiKt.submitParams((List) first, (Function1) second, busy);
            // Serves kind 12 and any other value not listed above, reading a String, a Function1
            // and a Schedule.
            default:
                Schedule it1 = (Schedule) third;
                return EditorUiKt.submitSchedule((String) first, (Function1) second, it1);
        }
    }
}
