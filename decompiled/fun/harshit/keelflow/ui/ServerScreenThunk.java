/*
 * Bundles twelve captured values for one server-screen action and passes them all, in the order
 * they were given, to submitEntry.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import fun.harshit.keelflow.engine.CatalogEntry;

// Zero-argument callback that forwards all captured server screen values in one call.
public final class ServerScreenThunk implements O1.a_2 {
    /**
     * No kind field exists, so invoke has a single path.
     */
    public final CatalogEntry entry;
    public final e2.c_2 scope;
    public final h0_2 stateOne;
    public final h0_2 stateTwo;
    public final O1.c_2 onClick;
    public final O1.c_2 onChange;
    public final String label;
    public final h0_2 stateA;
    public final h0_2 stateB;
    public final h0_2 stateC;
    public final h0_2 stateD;
    public final h0_2 stateE;

    /**
     * Parameter order matches both the field order and the order submitEntry receives them.
     * Swapping two same-typed h0_2 arguments here goes unnoticed at compile time.
     */
    public ServerScreenThunk(CatalogEntry entry, e2.c_2 scope, h0_2 stateOne, h0_2 stateTwo, O1.c_2 onClick, O1.c_2 onChange, String label, h0_2 stateA, h0_2 stateB, h0_2 stateC, h0_2 stateD, h0_2 stateE) {
        this.entry = entry;
        this.scope = scope;
        this.stateOne = stateOne;
        this.stateTwo = stateTwo;
        this.onClick = onClick;
        this.onChange = onChange;
        this.label = label;
        this.stateA = stateA;
        this.stateB = stateB;
        this.stateC = stateC;
        this.stateD = stateD;
        this.stateE = stateE;
    }

    @Override
    public final Object invoke() {
        e2.c_2 scope = this.scope;
        h0_2 stateB = this.stateB;
        h0_2 stateC = this.stateC;
        return ServerUiKt.submitEntry(entry, scope, stateOne, stateTwo, onClick, onChange, label, stateA, stateB, stateC, stateD, stateE);
    }
}
