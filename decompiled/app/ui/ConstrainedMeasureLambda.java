/*
 * Measures a single child. It starts from the width returned by measurable.X(Integer.MAX_VALUE)
 * and raises it to M0.b_2.h(constraints) when M0.b_2.d(constraints) holds. After measuring, it
 * reports a width passed through j0.f_2.y, the child's own height, and a GatewayDispatch placement
 * step.
 */
package app.ui;

import fun.harshit.keelflow.providers.GatewayDispatch;
import kotlin.jvm.functions.Function3;

public final class ConstrainedMeasureLambda implements Function3 {
    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        p0.J_2 scope = (p0.J_2) p1;
        p0.G_2 measurable = (p0.G_2) p2;
        long constraints = ((M0.b_2) p3).a;
        int intrinsicWidth = measurable.X(Integer.MAX_VALUE);
        int maxWidth = intrinsicWidth;
        if (M0.b_2.d(constraints)) {
            maxWidth = Math.max(intrinsicWidth, M0.b_2.h(constraints));
        }
        // Math.min keeps the first width argument no larger than maxWidth. With j equal to 300 and
        // maxWidth 200, both width arguments become 200.
        p0.Q_2 placeable = measurable.a(M0.b_2.a(constraints, Math.min(M0.b_2.j(constraints), maxWidth), maxWidth, 0, 0, 12));
        int width = placeable.b;
        int minWidth = M0.b_2.j(constraints);
        // Taking the max keeps the upper bound no lower than minWidth. For example, minWidth 120
        // with h equal to 80 passes the bounds 120 and 120.
        int y = j0.f_2.y(width, minWidth, Math.max(minWidth, M0.b_2.h(constraints)));
        int height = placeable.c;
        return scope.O(y, height, C1.B.b, new GatewayDispatch(7, placeable));
    }
}
