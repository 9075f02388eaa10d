/*
 * Groups five composable callbacks, each forwarding a Composer, its change flags and captured
 * values to one dialog function in BrowserUiKt, EditorUiKt or ServerUiKt. Kinds 2 and 4 have their
 * own constructors, while the general constructor takes kind as a parameter and serves 0, 1 and 3.
 * items, name and callback are untyped, so what they hold changes with the kind; only the switch
 * arm for each kind states it.
 */
package fun.harshit.keelflow.ui;

import androidx.compose.runtime.Composer;

import fun.harshit.keelflow.engine.BrowserGateway;
import fun.harshit.keelflow.engine.CatalogEntry;
import fun.harshit.keelflow.engine.Flow;
import fun.harshit.keelflow.engine.Step;

import java.util.List;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final /* synthetic */ class ListHandler implements Function2 {
    public final int kind;
    public final Object items;
    public final Function0 onDone;
    public final Function callback;
    public final Object name;
    public final int index;

    /**
     * This is the kind 4 constructor. callback holds the onWatch argument and name holds the
     * onApply argument; invoke passes callback third and name fourth to showWatchDialog.
     */
    public ListHandler(CatalogEntry entry, Function0 onDone, Function1 onWatch, Function1 onApply, int changed) {
        kind = 4;
        this.items = entry;
        this.onDone = onDone;
        this.callback = onWatch;
        this.name = onApply;
        this.index = changed;
    }

    /**
     * The caller must pass items, name and callback of the types the matching arm casts to, or
     * invoke throws ClassCastException. For example, kind 0 needs a List, a BrowserGateway and a
     * Function1.
     */
    public ListHandler(Object items, Object name, Function0 onDone, Function callback, int index, int kind) {
        this.kind = kind;
        this.items = items;
        this.name = name;
        this.onDone = onDone;
        this.callback = callback;
        this.index = index;
    }

    /**
     * This is the kind 2 constructor: items receives the params List and name receives the step id
     * String.
     */
    public ListHandler(String stepId, List params, Function0 onDone, Function1 onEdit, int changed) {
        kind = 2;
        this.name = stepId;
        this.items = params;
        this.onDone = onDone;
        this.callback = onEdit;
        this.index = changed;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (kind) {
            case 0: {
                final Composer composer = (Composer) arg1;
                final int changed = (Integer) arg2;
                final Function1 onEdit = (Function1) callback;
                return BrowserUiKt.recomposeStartDialog((List) items, (BrowserGateway) name, onDone, onEdit, index, composer, changed);
            }
            case 1: {
                final Composer composer = (Composer) arg1;
                final int changed = (Integer) arg2;
                final Function0 onWatch = (Function0) callback;
                final BrowserGateway gateway = (BrowserGateway) name;
                return BrowserUiKt.recomposeJobDetail((String) items, gateway, onDone, onWatch, index, composer, changed);
            }
            case 2: {
                final Composer composer = (Composer) arg1;
                final int changed = (Integer) arg2;
                final Function1 onEdit = (Function1) callback;
                return EditorUiKt.renderParamDialog((String) name, (List) items, onDone, onEdit, index, composer, changed);
            }
            case 3: {
                final Composer composer = (Composer) arg1;
                final int changed = (Integer) arg2;
                final Function1 onSave = (Function1) callback;
                return EditorUiKt.renderStepDialog((Step) items, (Flow) name, onDone, onSave, index, composer, changed);
            }
            default: {
                final Composer composer = (Composer) arg1;
                final int changed = (Integer) arg2;
                final Function1 onApply = (Function1) callback;
                final Function1 onEdit = (Function1) name;
                return ServerUiKt.showWatchDialog((CatalogEntry) items, onDone, onApply, onEdit, index, composer, changed);
            }
        }
    }
}
