/*
 * Stores a broadcast PendingResult and defers one of three EventReceiver static calls on it until
 * invoke runs. Kind 0 and kind 1 pick the first two calls, and every other value, negatives
 * included, reaches the third.
 */
package fun.harshit.keelflow.runtime;

import android.content.BroadcastReceiver;

import O1.a_2;

/**
 * Runs one of {@link EventReceiver}'s pending-result callbacks, chosen by {@code kind}.
 */
public final class ReceiverResultTask implements a_2 {
    public final BroadcastReceiver.PendingResult result;
    public final int kind;

    public ReceiverResultTask(BroadcastReceiver.PendingResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        // Only 0 and 1 are matched explicitly, so a kind of 2, 7 or -1 all run finishPendingThree.
        switch (kind) {
            case 0:
                return EventReceiver.finishPendingOne(result);
            case 1:
                return EventReceiver.finishPendingTwo(result);
            default:
                return EventReceiver.finishPendingThree(result);
        }
    }
}
