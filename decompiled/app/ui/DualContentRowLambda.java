/*
 * Captures one ControlsKt.dualRow call, with the checked flag, both content lambdas, modifier and
 * float value, and replays it with the composer given to invoke. It has a single target, ignores
 * the second invoke argument, and sends changed combined with 1 through H.d_2.R.
 */
package app.ui;

public final class DualContentRowLambda implements O1.e_2 {
    public final boolean checked;
    public final P.b_2 trueContent;
    public final P.b_2 falseContent;
    public final T.p_2 modifier;
    public final float value;
    public final int changed;

    public DualContentRowLambda(boolean checked, P.b_2 trueContent, P.b_2 falseContent, T.p_2 modifier, float value, int changed) {
        this.checked = checked;
        this.trueContent = trueContent;
        this.falseContent = falseContent;
        this.modifier = modifier;
        this.value = value;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        ControlsKt.dualRow(this.checked, this.trueContent, this.falseContent, this.modifier, this.value, ((H.m_2)composer), H.d_2.R(this.changed | 1));
        return B1.H_2.a;
    }
}
