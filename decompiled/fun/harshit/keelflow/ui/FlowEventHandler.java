/*
 * Carries two single-argument editor callbacks, with the constructor choosing the kind. The
 * FieldSpec constructor (kind 0) takes a String and forwards it to
 * EditorUiKt$StepDialog$2.updateActionArg. The CoroutineScope constructor (kind 1) takes a
 * TriggerEvent and forwards it to EditorUiKt.runSimulatedEvent. owner and step are Object so each
 * constructor can store its own types.
 */
package fun.harshit.keelflow.ui;

import androidx.compose.runtime.MutableState;

import fun.harshit.keelflow.engine.ActionStep;
import fun.harshit.keelflow.engine.FieldSpec;
import fun.harshit.keelflow.engine.Flow;
import fun.harshit.keelflow.engine.TriggerEvent;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

public final /* synthetic */ class FlowEventHandler implements Function1 {
    public final int kind;
    public final Object owner;
    public final MutableState context;
    public final Object step;
    public final MutableState scope;

    /**
     * This is the kind 1 constructor, so owner holds a CoroutineScope and step holds a Flow.
     */
    public FlowEventHandler(CoroutineScope owner, MutableState context, Flow step,
                            MutableState scope) {
        kind = 1;
        this.owner = owner;
        this.context = context;
        this.step = step;
        this.scope = scope;
    }

    public FlowEventHandler(FieldSpec owner, ActionStep step, MutableState context,
                            MutableState scope) {
        kind = 0;
        this.owner = owner;
        this.step = step;
        this.context = context;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object event) {
        switch (kind) {
            case 0: {
                FieldSpec param = (FieldSpec) owner;
                ActionStep draft = (ActionStep) step;
                String value = (String) event;
                return EditorUiKt$StepDialog$2.updateActionArg(param, draft, context, scope, value);
            }
            default: {
                // These locals shadow the fields. this.scope stays the captured MutableState,
                // while the local scope is the CoroutineScope taken from owner.
                final CoroutineScope scope = (CoroutineScope) owner;
                final MutableState context = (MutableState) this.context;
                Flow flow = (Flow) step;
                TriggerEvent triggerEvent = (TriggerEvent) event;
                return EditorUiKt.runSimulatedEvent(scope, context, flow, this.scope, triggerEvent);
            }
        }
    }
}
