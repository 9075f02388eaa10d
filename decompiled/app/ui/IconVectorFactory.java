/*
 * Builds one of four vector variants of a PhosphorIcon on each invoke call, chosen by the int
 * given at construction. The plain, filled and mirrored variants delegate to
 * PhosphorIcon.buildIcon, and any other kind builds the plain path turned 180 degrees. Names are
 * "ph-" plus the icon name and an optional suffix.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class IconVectorFactory implements O1.a_2 {
    public final int kind;
    public final PhosphorIcon icon;

    public IconVectorFactory(PhosphorIcon icon, int kind) {
        this.kind = kind;
        this.icon = icon;
    }

    @Override
    public final Object invoke() {
        PhosphorIcon phosphorIcon = this.icon;
        switch (this.kind) {
            case 0:
                // The filled case reads filledPathData and every other case reads pathData; only
                // the "-rtl" case passes true for autoMirror.
                return PhosphorIcon.buildIcon("ph-".concat(phosphorIcon.name), phosphorIcon.pathData, false);
            case 1:
                return PhosphorIcon.buildIcon("ph-" + phosphorIcon.name + "-fill", phosphorIcon.filledPathData, false);
            case 2:
                return PhosphorIcon.buildIcon("ph-" + phosphorIcon.name + "-rtl", phosphorIcon.pathData, true);
            default:
                String name = "ph-" + phosphorIcon.name + "-180";
                float f = 24;
                // Size and viewport match PhosphorIcon.buildIcon, and the path call below uses the
                // same arguments, so this variant differs from the plain one only by the enclosing
                // group.
                g0.e_2 builder = new g0.e_2(name, f, f, 256.0f, 256.0f, false, 224);
                int defaultValue = g0.H_2.a;
                C1.A_2 emptyList = C1.A_2.b;
                if (builder.k) {
                    X.d_2.E("ImageVector.Builder is single use, create a new instance to create a new ImageVector");
                    throw null;
                }
                // Group rotated by 180 degrees around the viewport centre
                g0.d_2 rotatedGroup = new g0.d_2("", 180.0f, 128.0f, 128.0f, 1.0f, 1.0f, 0.0f, 0.0f, emptyList, 512);
                ArrayList groups = builder.i;
                groups.add(rotatedGroup);
                y.s_2 parser = new y.s_2(13);
                parser.r(phosphorIcon.pathData);
                ArrayList parsedNodes = (ArrayList) parser.b;
                List pathNodes = parsedNodes != null ? parsedNodes : emptyList;
                long color = a0.B.b;
                g0.e_2.a(builder, pathNodes, 0, null, new a0.s0_2(color), 0.0f, null, 0.0f, 0.0f, 0, 0, 0.0f, 16374);
                if (builder.k) {
                    X.d_2.E("ImageVector.Builder is single use, create a new instance to create a new ImageVector");
                    throw null;
                }
                // Closes the rotated group by popping it and adding it as a node to the group now
                // on top. This needs another group beneath the rotated one, otherwise get(size() -
                // 1) fails at index -1.
                g0.d_2 popped = (g0.d_2) groups.remove(groups.size() - 1);
                ((g0.d_2) groups.get(groups.size() - 1)).j.add(new g0.G_2(popped.a, popped.b, popped.c, popped.d, popped.e, popped.f, popped.g, popped.h, popped.i, popped.j));
                return builder.b();
        }
    }
}
