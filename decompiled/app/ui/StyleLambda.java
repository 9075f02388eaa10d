/*
 * Wraps ThemedLambda.indicatorLambda, the classId 1 instance, in a P.b_2 holder.
 */
package app.ui;

public abstract class StyleLambda {
    public static final P.b_2 lambda = new P.b_2(-2135217725, ThemedLambda.indicatorLambda, false);
}
