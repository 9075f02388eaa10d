/*
 * Captures the full argument list of one UiComponentsKt.TextField call and replays it with the
 * composer passed to invoke. Twenty-two content arguments, from value through colors, are stored
 * and forwarded in one fixed order, followed by four int flag words that the call handles
 * differently from one another. invoke ignores its second argument and returns B1.H_2.a.
 */
package app.ui;

public final class TextFieldLambda implements O1.e_2 {
    public final String value;
    public final O1.c_2 onValueChange;
    public final T.p_2 modifier;
    public final String label;
    public final String placeholder;
    public final String supportingText;
    public final O1.e_2 leadingIcon;
    public final O1.e_2 trailingIcon;
    public final boolean singleLine;
    public final int minLines;
    public final int maxLines;
    public final w.T_2 visualTransformation;
    public final w.Q_2 keyboardOptions;
    public final G0.Q_2 keyboardActions;
    public final boolean enabled;
    public final boolean readOnly;
    public final boolean isError;
    public final String helper;
    public final boolean interactive;
    public final boolean hasIcons;
    public final boolean focusable;
    public final a0.q0_2 colors;
    /**
     * Four flag words are kept because the call takes four trailing ints; each is stored as given,
     * and any change to them happens only inside invoke.
     */
    public final int changed;
    public final int changed1;
    public final int changed2;
    public final int changed3;

    /**
     * Parameter order matches both the field order and the order in which TextField receives the
     * values, so adding or moving a parameter means moving it in the call as well.
     */
    public TextFieldLambda(String value, O1.c_2 onValueChange, T.p_2 modifier, String label, String placeholder, String supportingText, O1.e_2 leadingIcon, O1.e_2 trailingIcon, boolean singleLine, int minLines, int maxLines, w.T_2 visualTransformation, w.Q_2 keyboardOptions, G0.Q_2 keyboardActions, boolean enabled, boolean readOnly, boolean isError, String helper, boolean interactive, boolean hasIcons, boolean focusable, a0.q0_2 colors, int changed, int changed1, int changed2, int changed3) {
        this.value = value;
        this.onValueChange = onValueChange;
        this.modifier = modifier;
        this.label = label;
        this.placeholder = placeholder;
        this.supportingText = supportingText;
        this.leadingIcon = leadingIcon;
        this.trailingIcon = trailingIcon;
        this.singleLine = singleLine;
        this.minLines = minLines;
        this.maxLines = maxLines;
        this.visualTransformation = visualTransformation;
        this.keyboardOptions = keyboardOptions;
        this.keyboardActions = keyboardActions;
        this.enabled = enabled;
        this.readOnly = readOnly;
        this.isError = isError;
        this.helper = helper;
        this.interactive = interactive;
        this.hasIcons = hasIcons;
        this.focusable = focusable;
        this.colors = colors;
        this.changed = changed;
        this.changed1 = changed1;
        this.changed2 = changed2;
        this.changed3 = changed3;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        // Only changed is combined with 1 before going through H.d_2.R; changed1 and changed2 go
        // through R without that bit and changed3 is passed raw, so a stored changed of 6 is sent
        // as R(7) while a changed1 of 6 is sent as R(6).
        UiComponentsKt.TextField(this.value, this.onValueChange, this.modifier, this.label, this.placeholder, this.supportingText, this.leadingIcon, this.trailingIcon, this.singleLine, this.minLines, this.maxLines, this.visualTransformation, this.keyboardOptions, this.keyboardActions, this.enabled, this.readOnly, this.isError, this.helper, this.interactive, this.hasIcons, this.focusable, this.colors, ((H.m_2)composer), H.d_2.R(this.changed | 1), H.d_2.R(this.changed1), H.d_2.R(this.changed2), this.changed3);
        return B1.H_2.a;
    }
}
