/*
 * Renders content inside a theme scope. ThemedContainer takes a host state, a scope holder and a
 * ContainerController from the composer's J(), creating each only when J() yields the H.l_2.b
 * marker. It passes the controller to themeLambda.a and renders a PaddedContentLambda beneath it,
 * or calls O() when the body is skipped. On either path it ends by storing a ThemedContainerLambda
 * that re-runs the function.
 */
package app.ui;

public abstract class ThemedContainerKt {
    public static final H.g1_2 themeLambda;

    static {
        themeLambda = new H.g1_2(new ThemeSupplier(1));
    }

    public static final void ThemedContainer(T.p_2 modifier, float bottomPadding, O1.e_2 content, H.m_2 composer, int changed) {
        H.q_2 composer2 = (H.q_2)composer;
        composer2.W(-763823595);
        // dirty always has the bits of 54 set; when changed & 0x180 is zero, h(content) decides
        // whether 0x100 or 0x80 is added, otherwise the content bits come from changed.
        int dirty = changed | 54;
        if((changed & 0x180) == 0) {
            dirty |= composer2.h(content) ? 0x100 : 0x80;
        }
        // With changed 0 and h(content) false, dirty is 182 and 182 & 147 is 146, so the body is
        // skipped when A() is true; if h(content) is true, dirty is 310, the test gives 18, and
        // the body runs.
        if((dirty & 147) != 146 || !composer2.A()) {
            // In this branch the passed modifier and bottomPadding are replaced by T.p_2.Companion
            // and 0 before use, and these replaced values are also what the lambda stored at the
            // end captures.
            modifier = T.p_2.Companion;
            bottomPadding = 0;
            composer2.U(1654284217);
            Object hostState = composer2.J();
            H.a0_2 empty = H.l_2.b;
            if(hostState == empty) {
                hostState = new E.j1_2();
                composer2.d0(hostState);
            }
            composer2.p(false);
            Object scopeHolder = composer2.J();
            if(scopeHolder == empty) {
                scopeHolder = new H.z_2(H.d_2.x(composer2));
                composer2.d0(scopeHolder);
            }
            e2.c_2 scope = ((H.z_2)scopeHolder).b;
            composer2.U(1654287115);
            boolean scopeChanged = composer2.f(scope);
            // a new controller is remembered whenever the coroutine scope changes
            Object controller = composer2.J();
            if(scopeChanged || controller == empty) {
                controller = new ContainerController();
                composer2.d0(controller);
            }
            composer2.p(false);
            H.d_2.a(themeLambda.a(((ContainerController)controller)), P.h_2.c(531152213, new PaddedContentLambda(modifier, content, ((E.j1_2)hostState), bottomPadding), composer2), composer2, 56);
        }
        else {
            composer2.O();
        }
        // t() is called on both paths; the stored lambda carries the original changed, not dirty.
        H.C0_2 endScope = composer2.t();
        if(endScope != null) {
            endScope.d = new ThemedContainerLambda(modifier, bottomPadding, content, changed);
        }
    }
}
