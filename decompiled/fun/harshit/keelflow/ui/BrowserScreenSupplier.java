/*
 * Packs two no-argument actions that share the same five captured values. The kind passed to the
 * constructor chooses between them: 0 calls BrowserUiKt$BrowserScreen$2.stopAgent, and any other
 * value calls BrowserUiKt$BrowserScreen$3.launchRefresh.
 */
package fun.harshit.keelflow.ui;

import androidx.compose.runtime.MutableState;

import fun.harshit.keelflow.engine.BrowserGateway;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function0;

public final /* synthetic */ class BrowserScreenSupplier implements Function0 {
    public final int kind;
    public final CoroutineScope scope;
    public final BrowserGateway gateway;
    public final MutableState context;
    /**
     * state1 and state2 hold the constructor's onDone and busy states and reach either target in
     * that order.
     */
    public final MutableState state1;
    public final MutableState state2;

    public BrowserScreenSupplier(CoroutineScope scope, BrowserGateway gateway,
                                 MutableState context, MutableState onDone,
                                 MutableState busy, int kind) {
        this.kind = kind;
        this.scope = scope;
        this.gateway = gateway;
        this.context = context;
        this.state1 = onDone;
        this.state2 = busy;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return BrowserUiKt$BrowserScreen$2.stopAgent(scope, gateway, context, state1, state2);
            // Any kind other than 0, not only 1, takes the refresh path.
            default:
                return BrowserUiKt$BrowserScreen$3.launchRefresh(scope, gateway, context, state1, state2);
        }
    }
}
