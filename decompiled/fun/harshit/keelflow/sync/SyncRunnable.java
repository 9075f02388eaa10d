/*
 * Runnable that hands its stored argument to a SyncEngine emit method. Kind 0 treats the argument
 * as a List for emitAllNow, and any other kind treats it as a single SyncRec for emitNow.
 */
package fun.harshit.keelflow.sync;

import java.util.List;

public final class SyncRunnable implements Runnable {
    public final int kind;
    public final Object arg;

    public SyncRunnable(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The cast to a raw List does not check the element types.
                SyncEngine.emitAllNow((List) arg);
                break;
            default:
                SyncEngine.emitNow((SyncRec) arg);
                break;
        }
    }
}
