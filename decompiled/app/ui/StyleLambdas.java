/*
 * Wraps two PreviewContent lambdas and ThemedLambda.contentLambda, the classId 0 instance, in
 * P.b_2 holders.
 */
package app.ui;

public abstract class StyleLambdas {
    public static final P.b_2 primaryLambda = new P.b_2(2136982835, PreviewContent.withIcon, false);
    public static final P.b_2 secondaryLambda = new P.b_2(-1555884467, PreviewContent.withActions, false);
    public static final P.b_2 tertiaryLambda = new P.b_2(-83943247, ThemedLambda.contentLambda, false);
}
