/*
 * Holds two untyped values and, on invoke, casts them to the types its kind needs before calling a
 * settings or ingest helper. Kind 0 reads them as a Context and an h0_2, kind 1 as two Flow
 * objects, and any other kind as two Strings.
 */
package fun.harshit.keelflow.sync;

import H.h0_2;

import android.content.Context;

import fun.harshit.keelflow.engine.Flow;

import O1.a_2;

public final class SyncFlowLambda implements a_2 {
    public final Object first;
    public final Object second;
    public final int kind;

    /**
     * Nothing is type-checked here, so a mismatch between kind and the stored values shows up as
     * ClassCastException only when invoke runs.
     */
    public SyncFlowLambda(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // The stored order is swapped for this call: second is passed first and first is
                // passed second.
                return SyncSettingsKt$SyncSettingsSection$2.resendAndToast((h0_2) second, (Context) first);
            case 1:
                return FlowIngest.emitFlowSaved((Flow) first, (Flow) second);
            default:
                return FlowIngest.emitVariable((String) first, (String) second);
        }
    }
}
