/*
 * Holds four captured values for nine screen actions and forwards them on invoke. Three
 * constructors place their arguments into the fields in different orders. The field each value
 * ends up in depends on which constructor the caller uses, not only on the argument's position.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import android.content.Context;

import fun.harshit.keelflow.engine.FieldSpec;
import fun.harshit.keelflow.engine.Flow;
import fun.harshit.keelflow.engine.Step;

import java.util.List;

// Zero-argument callback holding four captured values, dispatched by kind.
public final class ComposeThunk implements O1.a_2 {
    public final int kind;
    public final Object primary;
    public final Object secondary;
    /**
     * tertiary is the only field typed h0_2, and every branch passes it along without a cast.
     */
    public final h0_2 tertiary;
    public final Object quaternary;

    /**
     * The third parameter goes to tertiary and the fourth to quaternary.
     */
    public ComposeThunk(Flow primary, B1.f_2 secondary, h0_2 quaternary, h0_2 quinary, int i) {
        this.kind = i;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = quaternary;
        this.quaternary = quinary;
    }

    /**
     * Here the fifth-position h0_2 is stored in secondary rather than quaternary.
     */
    public ComposeThunk(Object primary, h0_2 tertiary, h0_2 quaternary, h0_2 quinary, int i) {
        this.kind = i;
        this.primary = primary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
        this.secondary = quinary;
    }

    /**
     * Second goes to quaternary, third to secondary and fourth to tertiary. Example: new
     * ComposeThunk(step, spec, "text", s, 3) makes case 3 call applyArg(step, spec, "text", s).
     */
    public ComposeThunk(Object primary, Object secondary, Object tertiary, h0_2 quaternary, int i) {
        this.kind = i;
        this.primary = primary;
        this.quaternary = secondary;
        this.secondary = tertiary;
        this.tertiary = quaternary;
    }

    @Override
    public final Object invoke() {
        // Each branch casts primary, secondary and quaternary to its own types, so the constructor
        // layout must match the kind or invoke throws ClassCastException.
        switch (kind) {
            case 0:
                return BrowserUiKt$JobDetail$4$7.openVaultForLogin((Context) this.primary, this.tertiary, (h0_2) this.quaternary, (h0_2) this.secondary);
            case 1:
                return ComposableSingletons$ManageUiKt$2$2.startRefresh((Z1.x_2) this.primary, this.tertiary, (h0_2) this.quaternary, (H.f0_2) this.secondary);
            case 2:
                return ComposableSingletons$ManageUiKt$4$3.launchWithNameSourceSchedule((Z1.x_2) this.primary, this.tertiary, (h0_2) this.quaternary, (h0_2) this.secondary);
            case 3:
                return EditorUiKt$StepDialog$2$2$1.applyArg((Step) this.primary, (FieldSpec) this.quaternary, (String) this.secondary, this.tertiary);
            case 4:
                return EditorUiKt.emitSimulatedEvent((Flow) this.primary, (O1.c_2) this.secondary, this.tertiary, (h0_2) this.quaternary);
            case 5:
                return EditorUiKt.checkBeforeGoLive((List) this.primary, this.tertiary, (h0_2) this.quaternary, (h0_2) this.secondary);
            case 6:
                return EditorUiKt.goLive((Flow) this.primary, (O1.a_2) this.secondary, this.tertiary, (h0_2) this.quaternary);
            case 7:
                return EditorUiKt.deleteFlow((Flow) this.primary, (O1.a_2) this.quaternary, (O1.a_2) this.secondary, this.tertiary);
            default:
                return ServerUiKt.launchServerUpdate((e2.c_2) this.primary, this.tertiary, (h0_2) this.quaternary, (h0_2) this.secondary);
        }
    }
}
