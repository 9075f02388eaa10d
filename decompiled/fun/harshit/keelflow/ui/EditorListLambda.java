/*
 * Two-argument callback with two shapes, fixed by which constructor is used. Kind 0 renders a step
 * list through EditorUiKt.renderStepList, and kind 1 calls N0_2.l. The fields first to fourth are
 * untyped so both shapes can share them, and invoke casts each one back to the type its
 * constructor accepted.
 */
package fun.harshit.keelflow.ui;

import java.util.List;

import H.d_2;
import H.m_2;

import O1.c_2;
import O1.e_2;

import T.p_2;

import g0.g_2;

import app.ui.N0_2;

import B1.H_2;

public final class EditorListLambda implements e_2 {
    public final List list;
    public final int count;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;
    public final int flags;

    /**
     * Sets kind 1. In this shape, count is later passed as count | 1 through d_2.R, and flags goes
     * unchanged as the last argument.
     */
    public EditorListLambda(List list, p_2 first, String second, String third, g_2 fourth, int count, int flags) {
        this.kind = 1;
        this.list = list;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.count = count;
        this.flags = flags;
    }

    /**
     * Sets kind 0. Here fourth receives the e_2, while second and third receive c_2 callbacks,
     * matching the argument positions renderStepList is called with.
     */
    public EditorListLambda(List list, int count, c_2 first, e_2 fourth, c_2 second, c_2 third, int flags) {
        this.kind = 0;
        this.list = list;
        this.count = count;
        this.first = first;
        this.fourth = fourth;
        this.second = second;
        this.third = third;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (kind) {
            case 0:
                return EditorUiKt.renderStepList(list, count, (c_2) first, (e_2) fourth, (c_2) second, (c_2) third, flags, (m_2) p1, ((Integer) p2).intValue());
            default:
                // Returns H_2.a rather than any result of N0_2.l. With count 6, the value handed
                // to d_2.R is 7.
                N0_2.l(list, (p_2) first, (String) second, (String) third, (g_2) fourth, (m_2) p1, d_2.R(count | 1), flags);
                return H_2.a;
        }
    }
}
