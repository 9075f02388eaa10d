/*
 * Pairs one untyped argument with a kind so that a single FlowIngest or SyncEngine call can be run
 * later through invoke. Each branch casts arg to the exact type its call accepts.
 */
package fun.harshit.keelflow.sync;

import android.app.Application;

import fun.harshit.keelflow.engine.RunRecord;
import fun.harshit.keelflow.engine.TriggerEvent;

import O1.a_2;

/**
 * Runs one of the ingest/sync actions on {@code arg}, chosen by {@code kind}.
 */
public final class SyncIngestTask implements a_2 {
    public final int kind;
    /**
     * Kept uncast: kind 0 expects a String, 1 an Application, 2 a RunRecord, 3 a TriggerEvent, and
     * any other kind an a_2. A mismatch throws ClassCastException at invoke.
     */
    public final Object arg;

    public SyncIngestTask(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return FlowIngest.emitFlowDeleted((String) arg);
            case 1:
                return FlowIngest.resolveDeviceId((Application) arg);
            case 2:
                return FlowIngest.emitRunRecorded((RunRecord) arg);
            case 3:
                return FlowIngest.emitServerEvent((TriggerEvent) arg);
            default:
                // Every unmatched kind lands here, including 4 and negative values.
                return SyncEngine.isNonBlank((a_2) arg);
        }
    }
}
