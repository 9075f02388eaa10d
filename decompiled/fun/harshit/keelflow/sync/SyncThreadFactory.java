/*
 * ThreadFactory that delegates every thread creation to SyncEngine.newSyncThread, so any thread
 * setup lives there.
 */
package fun.harshit.keelflow.sync;

import java.util.concurrent.ThreadFactory;

public final class SyncThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable p1) {
        return SyncEngine.newSyncThread(p1);
    }
}
