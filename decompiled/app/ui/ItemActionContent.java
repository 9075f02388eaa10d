/*
 * Sets a one-element list on the received scope through the setter y0.l_2.u. The list wraps the
 * stored label and action in a y0.c_2 entry.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.sync.MappedSupplier;
import java.util.List;

public final class ItemActionContent implements Function1 {

    /**
     * Selects the branch in invoke: 0 takes the first case and every other value takes the
     * default.
     */
    public final int index;
    public final String label;
    public final Function0 action;

    public ItemActionContent(String label, Function0 function0, int index) {
        this.index = index;
        this.label = label;
        this.action = function0;
    }

    @Override
    public final Object invoke(Object value) {
        Unit unit = Unit.INSTANCE;
        String label = this.label;
        Function0 action = this.action;
        int i = this.index;
        y0.m_2 scope = (y0.m_2) value;
        // The two branches differ only in the second MappedSupplier argument, which is 1 for index
        // 0 and 2 otherwise. In both, the label is used unchanged and the action is wrapped, not
        // called.
        switch (i) {
            case 0:
                List list = Q1.a_2.P(new y0.c_2(label, new MappedSupplier(action, 1)));
                U1.i_2[] properties = y0.w_2.a;
                y0.x_2 setter = y0.l_2.u;
                U1.i_2 property = y0.w_2.a[25];
                setter.a(scope, list);
                break;
            default:
                List list2 = Q1.a_2.P(new y0.c_2(label, new MappedSupplier(action, 2)));
                U1.i_2[] properties2 = y0.w_2.a;
                y0.x_2 setter2 = y0.l_2.u;
                U1.i_2 property2 = y0.w_2.a[25];
                setter2.a(scope, list2);
                break;
        }

        return unit;
    }
}
