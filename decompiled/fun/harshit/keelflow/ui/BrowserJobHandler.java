/*
 * Holds two single-argument closures for the browser screen, selected by kind. Kind 0 receives a
 * BrowserJob and forwards it, with its captured state holders, to BrowserUiKt.onJobSelected. Kind
 * 1 receives a DisposableEffectScope and forwards it to BrowserUiKt.observeLifecycleResume. The
 * two constructors store different types in the same fields, so state, callback, url and onDone
 * only make sense together with kind.
 */
package fun.harshit.keelflow.ui;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import androidx.lifecycle.LifecycleOwner;

import fun.harshit.keelflow.engine.BrowserGateway;
import fun.harshit.keelflow.engine.BrowserJob;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final /* synthetic */ class BrowserJobHandler implements Function1 {
    public final int kind;
    /**
     * For kind 0, state, callback and url hold the jobId, selectedId and history MutableStates.
     * For kind 1, state holds the LifecycleOwner, callback the Function0, url the job id String
     * and onDone the selectedId MutableState.
     */
    public final Object state;
    public final e2.c_2 actionScope;
    public final MutableState context;
    public final Object callback;
    public final BrowserGateway gateway;
    public final Object url;
    public final MutableState onDone;

    public BrowserJobHandler(e2.c_2 actionScope, MutableState context,
                             MutableState onDone, BrowserGateway gateway,
                             MutableState jobId, MutableState selectedId, MutableState history) {
        kind = 0;
        this.actionScope = actionScope;
        this.context = context;
        this.onDone = onDone;
        this.gateway = gateway;
        this.state = jobId;
        this.callback = selectedId;
        this.url = history;
    }

    public BrowserJobHandler(LifecycleOwner lifecycle, e2.c_2 actionScope,
                             MutableState context, Function0 scope,
                             BrowserGateway gateway, String jobId,
                             MutableState selectedId) {
        kind = 1;
        this.state = lifecycle;
        this.actionScope = actionScope;
        this.context = context;
        this.callback = scope;
        this.gateway = gateway;
        this.url = jobId;
        this.onDone = selectedId;
    }

    @Override
    public final Object invoke(Object event) {
        switch (kind) {
            case 0: {
                BrowserJob job = (BrowserJob) event;
                // onJobSelected receives onDone before gateway, then the three captured
                // MutableStates, with the selected job last.
                return BrowserUiKt.onJobSelected(actionScope, context, onDone, gateway, (MutableState) state, (MutableState) callback, (MutableState) url, job);
            }
            default: {
                // The event is the scope of a DisposableEffect, and whatever
                // observeLifecycleResume returns is passed straight back to the caller of invoke.
                final DisposableEffectScope scope = (DisposableEffectScope) event;
                final LifecycleOwner lifecycle = (LifecycleOwner) state;
                return BrowserUiKt.observeLifecycleResume(lifecycle, actionScope, context, (Function0) callback, gateway, (String) url, onDone, scope);
            }
        }
    }
}
