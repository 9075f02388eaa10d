/*
 * Two-argument callback in which kind picks one of four rendering calls and flags is passed to
 * each of them. The first argument is always cast to m_2, while the second is unboxed from Integer
 * only for kinds 0 and 1.
 */
package fun.harshit.keelflow.sync;

import B1.H_2;

import H.d_2;
import H.m_2;

import O1.e_2;

import fun.harshit.keelflow.ui.FlowAppKt;

import app.ui.e0_2;

/**
 * Composable content lambda; {@code kind} picks what is rendered.
 */
public final class SyncBinaryLambda implements e_2 {
    public final int kind;
    public final int flags;

    public SyncBinaryLambda(int flags, int kind) {
        this.kind = kind;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (kind) {
            case 0:
                // A null or non-Integer second argument throws here, before the renderer runs.
                return SyncSettingsKt.syncSettingsSectionUpdate(flags, (m_2) p1, ((Integer) p2).intValue());
            case 1:
                return FlowAppKt.renderFlowApp(flags, (m_2) p1, ((Integer) p2).intValue());
            case 2:
                // Kinds 2 and 3 ignore the second argument and pass flags with its lowest bit set
                // through d_2.R; flags 4 becomes 5, while an odd value is left unchanged. Both
                // return H_2.a.
                e0_2.m((m_2) p1, d_2.R(flags | 1));
                return H_2.a;
            default:
                e0_2.g((m_2) p1, d_2.R(flags | 1));
                return H_2.a;
        }
    }
}
