/*
 * Routes one incoming value to one of seven update functions chosen by kind. target is the
 * captured object, and its type depends on kind: a FieldSpec, IfStep, DelayStep, RepeatStep,
 * Context, String or Function1. The two-argument constructor fixes kind 0 for FieldSpec targets,
 * while the three-argument one takes kind from the caller. The incoming value is a String in every
 * arm except kind 1 (Condition) and kind 4 (Uri).
 */
package fun.harshit.keelflow.ui;

import android.content.Context;
import android.net.Uri;

import androidx.compose.runtime.MutableState;

import fun.harshit.keelflow.engine.Condition;
import fun.harshit.keelflow.engine.DelayStep;
import fun.harshit.keelflow.engine.FieldSpec;
import fun.harshit.keelflow.engine.IfStep;
import fun.harshit.keelflow.engine.RepeatStep;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class ParamValueHandler implements Function1 {
    public final int kind;
    public final MutableState context;
    public final Object target;

    public ParamValueHandler(MutableState context, FieldSpec target) {
        kind = 0;
        this.context = context;
        this.target = target;
    }

    /**
     * The caller must pair kind with a matching target type, for example kind 4 with a Context.
     * Otherwise the cast in invoke throws ClassCastException.
     */
    public ParamValueHandler(Object target, MutableState context, int kind) {
        this.kind = kind;
        this.target = target;
        this.context = context;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0: {
                FieldSpec target = (FieldSpec) this.target;
                String text = (String) value;
                return EditorUiKt$ParamDialog$2.onParamValueChanged(context, target, text);
            }
            case 1: {
                Condition condition = (Condition) value;
                return EditorUiKt$StepDialog$2.updateIfCondition((IfStep) target, context, condition);
            }
            case 2: {
                String text = (String) value;
                return EditorUiKt$StepDialog$2.updateDelayMs((DelayStep) target, context, text);
            }
            case 3: {
                String text = (String) value;
                return EditorUiKt$StepDialog$2.updateRepeatCount((RepeatStep) target, context, text);
            }
            case 4: {
                Uri uri = (Uri) value;
                return ManageUiKt$ImportExportScreen$1.saveBackupToUri((Context) target, context, uri);
            }
            case 5: {
                String text = (String) value;
                return ServerUiKt$WatchDialog$3.putParam((String) target, context, text);
            }
            // Kind 6 and any value outside 0 to 5 treat target as a Function1.
            default: {
                String text = (String) value;
                return ManageUiKt.onIntFieldTextChanged((Function1) target, context, text);
            }
        }
    }
}
