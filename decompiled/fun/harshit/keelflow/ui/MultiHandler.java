/*
 * Handles one incoming value with three captured objects, and kind picks among three screen
 * functions. Two constructors fill the fields in different orders. The fixed-kind one matches the
 * default branch's types.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import fun.harshit.keelflow.engine.Flow;
import fun.harshit.keelflow.engine.TriggerSpec;

import java.util.Map;

// Single-argument callback holding three captured values, dispatched by kind.
public final class MultiHandler implements O1.c_2 {
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    /**
     * Always sets kind 2 and keeps the argument order, matching the h0_2, h0_2, H.f0_2 types the
     * default branch casts to.
     */
    public MultiHandler(h0_2 primary, h0_2 secondary, H.f0_2 tertiary) {
        this.kind = 2;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /**
     * The first argument goes to secondary, the second to tertiary and the third to primary.
     * Example: new MultiHandler(flow, refresh, s, 0) makes case 0 call toggleFlowEnabled(flow,
     * refresh, s, b).
     */
    public MultiHandler(Object secondary, Object tertiary, Object primary, int i) {
        this.kind = i;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.primary = primary;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            case 0:
                // Unboxing the input means a null input throws NullPointerException.
                boolean booleanValue = (Boolean) input;
                O1.a_2 tertiary = (O1.a_2) this.tertiary;
                h0_2 primary = (h0_2) this.primary;
                return FlowAppKt$FlowList$2$2.toggleFlowEnabled((Flow) this.secondary, tertiary, primary, booleanValue);
            case 1:
                Map map = (Map) input;
                return EditorUiKt.emitTriggerFromSpec((TriggerSpec) this.secondary, (String) this.tertiary, (O1.c_2) this.primary, map);
            // Any kind other than 0 or 1 lands here, including 2 from the first constructor.
            default:
                String s = (String) input;
                return FlowAppKt.selectFlowAndRefresh((h0_2) this.primary, (h0_2) this.secondary, (H.f0_2) this.tertiary, s);
        }
    }
}
