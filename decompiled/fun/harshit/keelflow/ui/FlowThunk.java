/*
 * Shares a captured flow through a Context in one of two formats, chosen by kind.
 */
package fun.harshit.keelflow.ui;

import android.content.Context;

import fun.harshit.keelflow.engine.Flow;

// Zero-argument callback that shares a flow; kind selects the format.
public final class FlowThunk implements O1.a_2 {
    public final int kind;
    public final Flow flow;
    public final Context context;

    public FlowThunk(Flow flow, Context context, int kind) {
        this.kind = kind;
        this.flow = flow;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        // Only kind 0 shares as text. Every other kind, negative or large, shares as JSON.
        switch (kind) {
            case 0:
                return ManageUiKt$ImportExportScreen$1$3$1$1.shareFlowAsText(flow, context);
            default:
                return ManageUiKt$ImportExportScreen$1$3$1$1.shareFlowAsJson(flow, context);
        }
    }
}
