/*
 * Holds five captured values for six asynchronous actions. Four constructors fix the kind
 * themselves, and one takes it as an argument. The fields are typed Object and cast on invoke, so
 * the constructor used sets both the kind and which field holds which type.
 */
package fun.harshit.keelflow.ui;

import H.h0_2;

import fun.harshit.keelflow.engine.ActionSpec;
import fun.harshit.keelflow.engine.BrowserGateway;
import fun.harshit.keelflow.engine.CatalogEntry;
import fun.harshit.keelflow.engine.Step;

// Zero-argument callback holding five captured values; the constructor used decides the kind unless given.
public final class ServerThunk implements O1.a_2 {
    /**
     * Constructors set kinds 1 to 4 directly. Kind 0 and values of 5 or more come only through the
     * constructor taking an int.
     */
    public final int kind;
    /**
     * Holds a Z1.x_2, an e2.c_2 or an ActionSpec, depending on the constructor.
     */
    public final Object scope;
    public final h0_2 state;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ServerThunk(Z1.x_2 scope, h0_2 state, h0_2 second, h0_2 third, h0_2 fourth) {
        this.kind = 1;
        this.scope = scope;
        this.state = state;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * With kind 0 this layout feeds launchRetry, and with kind 5 or more it feeds
     * launchJobCommand. Both read the fields as O1.a_2, BrowserGateway and String.
     */
    public ServerThunk(Z1.x_2 scope, O1.a_2 second, BrowserGateway third, String fourth, h0_2 state, int kind) {
        this.kind = kind;
        this.scope = scope;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.state = state;
    }

    /**
     * Fixes kind 3. The entry goes to second and the O1.c_2 to third.
     */
    public ServerThunk(Z1.x_2 scope, CatalogEntry second, O1.c_2 third, h0_2 state, h0_2 fourth) {
        this.kind = 3;
        this.scope = scope;
        this.second = second;
        this.third = third;
        this.state = state;
        this.fourth = fourth;
    }

    /**
     * The last parameter goes to second, so beginControl receives it as its final argument.
     */
    public ServerThunk(e2.c_2 scope, h0_2 state, BrowserGateway third, String fourth, h0_2 second) {
        this.kind = 4;
        this.scope = scope;
        this.state = state;
        this.third = third;
        this.fourth = fourth;
        this.second = second;
    }

    /**
     * The last parameter goes to third, and the String to fourth.
     */
    public ServerThunk(ActionSpec scope, Step second, String fourth, h0_2 state, h0_2 third) {
        this.kind = 2;
        this.scope = scope;
        this.second = second;
        this.fourth = fourth;
        this.state = state;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                O1.a_2 second = (O1.a_2) this.second;
                BrowserGateway third = (BrowserGateway) this.third;
                return BrowserUiKt$JobDetail$4$7.launchRetry((Z1.x_2) this.scope, second, third, (String) this.fourth, this.state);
            }
            case 1: {
                h0_2 state = this.state;
                h0_2 second = (h0_2) this.second;
                return ComposableSingletons$ManageUiKt$4$3.launchDryRun((Z1.x_2) this.scope, state, second, (h0_2) this.third, (h0_2) this.fourth);
            }
            case 2: {
                Step second = (Step) this.second;
                String fourth = (String) this.fourth;
                return EditorUiKt$StepDialog$2$7.applyDefault((ActionSpec) this.scope, second, fourth, this.state, (h0_2) this.third);
            }
            case 3: {
                CatalogEntry second = (CatalogEntry) this.second;
                O1.c_2 third = (O1.c_2) this.third;
                return ServerUiKt$WatchDialog$3.launchMemberLoad((Z1.x_2) this.scope, second, third, this.state, (h0_2) this.fourth);
            }
            case 4:
                // Kind 4 reads scope as e2.c_2, while cases 0, 1 and 3 cast it to Z1.x_2.
                return BrowserUiKt.beginControl((e2.c_2) this.scope, this.state, (BrowserGateway) this.third, (String) this.fourth, (h0_2) this.second);
            default:
                return BrowserUiKt.launchJobCommand((e2.c_2) this.scope, (O1.a_2) this.second, (BrowserGateway) this.third, (String) this.fourth, this.state);
        }
    }
}
