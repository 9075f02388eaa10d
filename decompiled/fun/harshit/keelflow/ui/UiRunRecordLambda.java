/*
 * Two-argument callback with two untyped slots, payload and action, plus an int index. Kind
 * selects one of five renderers, and each casts the slots to its own types. Kinds 0 and 1 pass
 * index and the unboxed second argument on, while kinds 2 to 4 ignore the second argument, pass
 * index | 1 through d_2.R and return H_2.a.
 */
package fun.harshit.keelflow.ui;

import B1.H_2;

import E.j1_2;

import F0.l_2;

import H.d_2;
import H.m_2;

import O1.a_2;
import O1.e_2;

import T.p_2;

import fun.harshit.keelflow.engine.RunRecord;

import app.ui.N0_2;
import app.ui.U0_2;

public final class UiRunRecordLambda implements e_2 {
    public final Object payload;
    public final Object action;
    public final int index;
    public final int kind;

    /**
     * General form that takes kind explicitly; the slot types must match the chosen kind, or
     * invoke throws ClassCastException.
     */
    public UiRunRecordLambda(int index, int kind, Object payload, Object action) {
        this.kind = kind;
        this.payload = payload;
        this.action = action;
        this.index = index;
    }

    /**
     * Fixes kind 1. The first parameter is stored as action, which renderWatchCard receives first,
     * and the second as payload.
     */
    public UiRunRecordLambda(a_2 action, a_2 payload, int index) {
        this.kind = 1;
        this.action = action;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (kind) {
            case 0:
                return EditorUiKt.showRunResultSheet((RunRecord) payload, (a_2) action, index, (m_2) p1, ((Integer) p2).intValue());
            case 1:
                return ServerUiKt.renderWatchCard((a_2) action, (a_2) payload, index, (m_2) p1, ((Integer) p2).intValue());
            case 2:
                // With index 2, the value given to d_2.R is 3; an odd index is unchanged by | 1.
                N0_2.q((j1_2) payload, (p_2) action, (m_2) p1, d_2.R(index | 1));
                return H_2.a;
            case 3:
                U0_2.b((String) payload, (p_2) action, (m_2) p1, d_2.R(index | 1));
                return H_2.a;
            default:
                N0_2.w((l_2) payload, (e_2) action, (m_2) p1, d_2.R(index | 1));
                return H_2.a;
        }
    }
}
