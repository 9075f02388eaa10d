/*
 * Holds one icon's name with its outline and filled path strings, and creates its four variant
 * vectors through IconVectorFactory kinds 0 to 3, passing each factory to j0.f_2.S. buildIcon
 * turns one path string into a single-path vector.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class PhosphorIcon {
    public final String name;
    public final String pathData;
    public final String filledPathData;
    public final B1.r_2 regularIcon;
    public final B1.r_2 filledIcon;
    public final B1.r_2 rtlIcon;
    public final B1.r_2 rotatedIcon;

    public PhosphorIcon(String name, String pathData, String filledPathData) {
        this.name = name;
        this.pathData = pathData;
        this.filledPathData = filledPathData;
        // The strings are assigned first, so they are already set even if j0.f_2.S runs a factory
        // during construction.
        this.regularIcon = j0.f_2.S(new IconVectorFactory(this, 0));
        this.filledIcon = j0.f_2.S(new IconVectorFactory(this, 1));
        this.rtlIcon = j0.f_2.S(new IconVectorFactory(this, 2));
        this.rotatedIcon = j0.f_2.S(new IconVectorFactory(this, 3));
    }

    public static g0.g_2 buildIcon(String name, String pathData, boolean autoMirror) {
        float f = 24;
        g0.e_2 builder = new g0.e_2(name, f, f, 256.0f, 256.0f, autoMirror, 96);
        y.s_2 parser = new y.s_2(13);
        parser.r(pathData);
        List pathNodes = (ArrayList) parser.b;
        // A null parse result is replaced by C1.A_2.b, so the path call never receives null.
        if (pathNodes == null) {
            pathNodes = C1.A_2.b;
        }
        long color = a0.B.b;
        g0.e_2.a(builder, pathNodes, 0, null, new a0.s0_2(color), 0.0f, null, 0.0f, 0.0f, 0, 0, 0.0f, 16374);
        return builder.b();
    }
}
