/*
 * Casts its one argument to String and returns Rt.flowTokenFor of it, so a non-String argument
 * throws ClassCastException.
 */
package fun.harshit.keelflow.runtime;

import O1.c_2;

public final class RuntimeStringFunction implements c_2 {
    @Override
    public final Object invoke(Object p1) {
        return Rt.flowTokenFor((String) p1);
    }
}
