/*
 * Runs one of two job-detail commands. Both receive the same six captured values in the same
 * order.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import fun.harshit.keelflow.engine.BrowserGateway;
import fun.harshit.keelflow.engine.BrowserJob;

// Zero-argument callback for the job detail actions; kind 0 allows, any other kind denies.
public final class JobDetailThunk implements O1.a_2 {
    public final int kind;
    public final Z1.x_2 scope;
    public final O1.a_2 content;
    public final BrowserGateway gateway;
    public final String label;
    public final BrowserJob job;
    public final h0_2 state;

    /**
     * kind is the last parameter, after the six values it does not affect.
     */
    public JobDetailThunk(Z1.x_2 scope, O1.a_2 content, BrowserGateway gateway, String label, BrowserJob job, h0_2 state, int kind) {
        this.kind = kind;
        this.scope = scope;
        this.content = content;
        this.gateway = gateway;
        this.label = label;
        this.job = job;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // The fields are copied to locals before the switch. Both branches pass those locals in
        // one order, so only the function differs.
        int i = this.kind;
        BrowserGateway gateway = this.gateway;
        String label = this.label;
        Z1.x_2 scope = this.scope;
        O1.a_2 content = this.content;
        BrowserJob job = this.job;
        h0_2 state = this.state;
        // Only kind 0 calls launchAllow, and every other value calls launchDeny.
        switch (i) {
            case 0:
                return BrowserUiKt$JobDetail$4$5.launchAllow(scope, content, gateway, label, job, state);
            default:
                return BrowserUiKt$JobDetail$4$5.launchDeny(scope, content, gateway, label, job, state);
        }
    }
}
