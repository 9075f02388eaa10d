/*
 * Maps an integer kind, fixed at construction, to one of thirteen no-argument static getters,
 * twelve of them on Rt. The getter is called again on every invoke, with nothing cached here, so
 * one class serves as many separate value suppliers.
 */
package fun.harshit.keelflow.runtime;

import O1.a_2;

/**
 * Supplies one of the runtime's shared values, chosen by {@code kind}.
 */
public final class RuntimeSupplier implements a_2 {
    /**
     * Selector for invoke: 0 to 11 pick explicit branches, and any other value, such as 12 or -1,
     * returns Rt.sharedRegistry().
     */
    public final int kind;

    public RuntimeSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // Kind 0 is the only branch that reads from outside Rt.
                return ListenerService$startPoll$1.shouldPoll();
            case 1:
                return Rt.currentConfig();
            case 2:
                return Rt.sharedNotifier();
            case 3:
                return Rt.sharedApprovals();
            case 4:
                return Rt.sharedEngine();
            case 5:
                return Rt.ambientMap();
            case 6:
                return Rt.unit();
            case 7:
                return Rt.getIdentityId();
            case 8:
                return Rt.sharedDb();
            case 9:
                return Rt.sharedSecrets();
            case 10:
                return Rt.sharedIdentity();
            case 11:
                return Rt.sharedApi();
            default:
                return Rt.sharedRegistry();
        }
    }
}
