/*
 * Bundles two composable callbacks that each take a Composer and change flags. The constructor
 * that runs picks the kind: 0 forwards to BrowserUiKt.recomposeTakeoverDialog and 1 forwards to
 * ManageUiKt.showIntField. Each constructor stores its values in the shared untyped fields, and
 * invoke casts them back, so the field a value lands in must match the cast in the arm for that
 * kind.
 */
package fun.harshit.keelflow.ui;

import androidx.compose.runtime.Composer;

import fun.harshit.keelflow.engine.BrowserGateway;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final /* synthetic */ class BrowserActionHandler implements Function2 {
    public final int kind;
    /**
     * callback and gateway are Object because each holds a different type per kind; for kind 1,
     * callback holds the String and gateway holds the Function1 handler.
     */
    public final Object callback;
    public final Object gateway;
    public final int index;
    public final int count;

    public BrowserActionHandler(Function0 callback, BrowserGateway value, int index, int count) {
        kind = 0;
        this.callback = callback;
        this.gateway = value;
        this.index = index;
        this.count = count;
    }

    public BrowserActionHandler(String value, int index, int count, Function1 handler) {
        kind = 1;
        this.callback = value;
        this.index = index;
        this.gateway = handler;
        this.count = count;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (kind) {
            case 0: {
                Composer composer = (Composer) arg1;
                int changed = (Integer) arg2;
                Function0 callback = (Function0) this.callback;
                BrowserGateway gateway = (BrowserGateway) this.gateway;
                return BrowserUiKt.recomposeTakeoverDialog(callback, gateway, index, count, composer, changed);
            }
            // Only the second constructor sets a kind other than 0, namely 1. The argument order
            // differs from kind 0: here count goes fourth, after the handler, rather than third.
            default: {
                Composer composer = (Composer) arg1;
                int changed = (Integer) arg2;
                String text = (String) callback;
                Function1 handler = (Function1) gateway;
                return ManageUiKt.showIntField(text, index, handler, count, composer, changed);
            }
        }
    }
}
