/*
 * Holds one shared composable lambda wrapping PreviewContent.withDefault, created once at class
 * load.
 */
package app.ui;

public abstract class ComposableSingletons {

    public static final P.b_2 composableLambda =
            new P.b_2(413958174, PreviewContent.withDefault, false);
}
