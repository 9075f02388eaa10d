/*
 * Turns a single incoming value into a call on the captured H.f0_2 value, with kind choosing among
 * five targets. Three kinds take a Boolean, one takes an Integer, and the default takes an H.K_2.
 */
package fun.harshit.keelflow.ui;

// Single-argument callback over a captured state, dispatched by kind.
public final class BooleanHandler implements O1.c_2 {
    public final int kind;
    public final H.f0_2 state;

    public BooleanHandler(H.f0_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            case 0: {
                // Unboxing the input means a null input throws NullPointerException before the
                // target is called. The same holds in cases 1 to 3.
                boolean booleanValue = (Boolean) input;
                return ComposableSingletons$ManageUiKt$2.bumpTick(state, booleanValue);
            }
            case 1: {
                boolean booleanValue = (Boolean) input;
                return ComposableSingletons$ManageUiKt$3$1.toggleKillSwitch(state, booleanValue);
            }
            case 2: {
                boolean booleanValue = (Boolean) input;
                return ComposableSingletons$ManageUiKt$3$1.savePersistKill(state, booleanValue);
            }
            case 3: {
                int intValue = (Integer) input;
                return FlowAppKt.setRefreshCounter(state, intValue);
            }
            // Kind 4 and any other unlisted kind take this branch, and the input is cast to H.K_2
            // rather than unboxed.
            default:
                return FlowAppKt.registerLogListener(state, (H.K_2) input);
        }
    }
}
