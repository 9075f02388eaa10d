/*
 * Runs a home-screen action over one O1.c_2 and one O1.a_2, passed in the same order to both
 * targets.
 */
package fun.harshit.keelflow.ui;

// Zero-argument callback for the home screen, dispatched by kind.
public final class HomeThunk implements O1.a_2 {
    public final int kind;
    public final O1.c_2 action;
    public final O1.a_2 content;

    public HomeThunk(O1.c_2 action, O1.a_2 content, int kind) {
        this.kind = kind;
        this.action = action;
        this.content = content;
    }

    @Override
    public final Object invoke() {
        // Kind 0 calls finishEditing, and any other value calls createNewFlow.
        switch (kind) {
            case 0:
                return FlowAppKt$HomeScreen$2.finishEditing(action, content);
            default:
                return FlowAppKt.createNewFlow(action, content);
        }
    }
}
