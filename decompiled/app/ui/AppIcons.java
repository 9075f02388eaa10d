/*
 * Supplies the vector icons used by the UI. Each get method first asks IconLookup.find for an icon
 * under a short name. When that returns null, it returns a vector cached in a static field on
 * another holder class. Only when that field is also null does it build the icon from fixed path
 * commands, store it in the field and return it. buildIcon instead makes a new vector from path
 * strings on every call, with no lookup and no cache. Loading the class also hands thirty lazy
 * factories to j0.f_2.S before any getter can run.
 */
package app.ui;

import androidx.compose.ui.graphics.vector.ImageVector;
import lambdas.LazyFactory;
import java.util.ArrayList;
import java.util.List;

public final class AppIcons {

    /**
     * Assigned in the static block rather than as a compile-time constant, so reading it triggers
     * class initialization and with it the registrations below; its value is always 0.
     */
    public static final int defaultIndex;

    static {
        defaultIndex = 0;
        // The results of these S calls are discarded, so only what S itself does matters. The
        // first call wraps a LazyFactory and the other twenty-nine wrap a LazyInitializer. Those
        // twenty-nine arguments run 1, 13 to 20, 10, 21 to 28, 0, 2 to 9, 11, 12, covering each
        // value from 0 to 28 exactly once; LazyInitializer(29) is registered by ThemeDefaults
        // instead.
        j0.f_2.S(new LazyFactory(29));
        j0.f_2.S(new LazyInitializer(1));
        j0.f_2.S(new LazyInitializer(13));
        j0.f_2.S(new LazyInitializer(14));
        j0.f_2.S(new LazyInitializer(15));
        j0.f_2.S(new LazyInitializer(16));
        j0.f_2.S(new LazyInitializer(17));
        j0.f_2.S(new LazyInitializer(18));
        j0.f_2.S(new LazyInitializer(19));
        j0.f_2.S(new LazyInitializer(20));
        j0.f_2.S(new LazyInitializer(10));
        j0.f_2.S(new LazyInitializer(21));
        j0.f_2.S(new LazyInitializer(22));
        j0.f_2.S(new LazyInitializer(23));
        j0.f_2.S(new LazyInitializer(24));
        j0.f_2.S(new LazyInitializer(25));
        j0.f_2.S(new LazyInitializer(26));
        j0.f_2.S(new LazyInitializer(27));
        j0.f_2.S(new LazyInitializer(28));
        j0.f_2.S(new LazyInitializer(0));
        j0.f_2.S(new LazyInitializer(2));
        j0.f_2.S(new LazyInitializer(3));
        j0.f_2.S(new LazyInitializer(4));
        j0.f_2.S(new LazyInitializer(5));
        j0.f_2.S(new LazyInitializer(6));
        j0.f_2.S(new LazyInitializer(7));
        j0.f_2.S(new LazyInitializer(8));
        j0.f_2.S(new LazyInitializer(9));
        j0.f_2.S(new LazyInitializer(11));
        j0.f_2.S(new LazyInitializer(12));
    }
    
    public AppIcons() {
    }

    /**
     * Lookup order is IconLookup, then the j0.f_2.b cache, then building. An icon found by
     * IconLookup is returned without touching the cache, so the built fallback is only created and
     * cached on a lookup miss.
     */
    public static ImageVector getAdd() {
        ImageVector icon = IconLookup.find("Add");
        if (icon == null) {
            icon = j0.f_2.b;
            if (icon == null) {
                // The boolean argument is false here and true only in getBack and getChevronRight,
                // the two names with the AutoMirrored prefix; the 24-unit size and viewport are
                // the same for every icon in this file.
                g0.e_2 builder = new g0.e_2("Rounded.Add", 24.0f, 24.0f, 24.0f, 24.0f, false, 96);
                int defaultFillType = g0.H_2.a;
                a0.B.Companion.getClass();
                // a0.B.b is the one color used for every fill and stroke in this file, in the
                // getters and in buildIcon alike.
                long color = a0.B.b;
                a0.s0_2 fill = new a0.s0_2(color);
                a0.u0_2.Companion.getClass();
                a0.w0_2.Companion.getClass();
                H.e1_2 path = new H.e1_2(1);
                path.e(18.0f, 13.0f);
                // nodes is the same list object as path.b, so the direct adds and the path method
                // calls append to a single sequence; they must stay interleaved in exactly this
                // order or the outline changes.
                ArrayList nodes = path.b;
                nodes.add(new g0.u_2(-5.0f));
                nodes.add(new g0.A_2(5.0f));
                path.b(0.0f, 0.55f, -0.45f, 1.0f, -1.0f, 1.0f);
                path.f(-1.0f, -0.45f, -1.0f, -1.0f);
                nodes.add(new g0.A_2(-5.0f));
                nodes.add(new g0.m_2(6.0f));
                path.b(-0.55f, 0.0f, -1.0f, -0.45f, -1.0f, -1.0f);
                path.f(0.45f, -1.0f, 1.0f, -1.0f);
                nodes.add(new g0.u_2(5.0f));
                nodes.add(new g0.B(6.0f));
                path.b(0.0f, -0.55f, 0.45f, -1.0f, 1.0f, -1.0f);
                path.f(1.0f, 0.45f, 1.0f, 1.0f);
                nodes.add(new g0.A_2(5.0f));
                nodes.add(new g0.u_2(5.0f));
                path.b(0.55f, 0.0f, 1.0f, 0.45f, 1.0f, 1.0f);
                path.f(-0.45f, 1.0f, -1.0f, 1.0f);
                path.a();
                // Adds the finished node list with the fill made above; every argument after the
                // list other than the fill is identical across all six getters.
                g0.e_2.a(builder, nodes, 0, "", fill, 1.0f, null, 1.0f, 1.0f, 0, 2, 1.0f, 14336);
                icon = builder.b();
                // Storing the vector lets later calls that miss IconLookup return this same
                // instance instead of rebuilding it.
                j0.f_2.b = icon;
            }
        }
        return icon;
    }

    public static ImageVector getBack() {
        ImageVector icon = IconLookup.find("Back");
        if (icon == null) {
            // j0.f_2.a_3 is distinct from getAdd's j0.f_2.b. Each getter needs its own field,
            // because two getters sharing one field would make the second return whichever icon
            // was built first.
            icon = j0.f_2.a_3;
            if (icon == null) {
                g0.e_2 builder = new g0.e_2("AutoMirrored.Rounded.ArrowBack", 24.0f, 24.0f, 24.0f, 24.0f, true, 96);
                int defaultFillType = g0.H_2.a;
                a0.B.Companion.getClass();
                long color = a0.B.b;
                a0.s0_2 fill = new a0.s0_2(color);
                a0.u0_2.Companion.getClass();
                a0.w0_2.Companion.getClass();
                H.e1_2 path = new H.e1_2(1);
                path.e(19.0f, 11.0f);
                ArrayList nodes = path.b;
                nodes.add(new g0.m_2(7.83f));
                path.d(4.88f, -4.88f);
                path.b(0.39f, -0.39f, 0.39f, -1.03f, 0.0f, -1.42f);
                path.b(-0.39f, -0.39f, -1.02f, -0.39f, -1.41f, 0.0f);
                path.d(-6.59f, 6.59f);
                path.b(-0.39f, 0.39f, -0.39f, 1.02f, 0.0f, 1.41f);
                path.d(6.59f, 6.59f);
                path.b(0.39f, 0.39f, 1.02f, 0.39f, 1.41f, 0.0f);
                path.b(0.39f, -0.39f, 0.39f, -1.02f, 0.0f, -1.41f);
                path.c(7.83f, 13.0f);
                nodes.add(new g0.m_2(19.0f));
                path.b(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f);
                path.f(-0.45f, -1.0f, -1.0f, -1.0f);
                path.a();
                g0.e_2.a(builder, nodes, 0, "", fill, 1.0f, null, 1.0f, 1.0f, 0, 2, 1.0f, 14336);
                icon = builder.b();
                j0.f_2.a_3 = icon;
            }
        }
        return icon;
    }

    public static ImageVector getCheck() {
        ImageVector icon = IconLookup.find("Check");
        if (icon == null) {
            // This shape uses only path method calls, so no nodes alias is taken and path.b is
            // passed straight to the add call below.
            icon = Q1.a_2.b;
            if (icon == null) {
                g0.e_2 builder = new g0.e_2("Rounded.Check", 24.0f, 24.0f, 24.0f, 24.0f, false, 96);
                int defaultFillType = g0.H_2.a;
                a0.B.Companion.getClass();
                long color = a0.B.b;
                a0.s0_2 fill = new a0.s0_2(color);
                a0.u0_2.Companion.getClass();
                a0.w0_2.Companion.getClass();
                H.e1_2 path = new H.e1_2(1);
                path.e(9.0f, 16.17f);
                path.c(5.53f, 12.7f);
                path.b(-0.39f, -0.39f, -1.02f, -0.39f, -1.41f, 0.0f);
                path.b(-0.39f, 0.39f, -0.39f, 1.02f, 0.0f, 1.41f);
                path.d(4.18f, 4.18f);
                path.b(0.39f, 0.39f, 1.02f, 0.39f, 1.41f, 0.0f);
                path.c(20.29f, 7.71f);
                path.b(0.39f, -0.39f, 0.39f, -1.02f, 0.0f, -1.41f);
                path.b(-0.39f, -0.39f, -1.02f, -0.39f, -1.41f, 0.0f);
                path.c(9.0f, 16.17f);
                path.a();
                g0.e_2.a(builder, path.b, 0, "", fill, 1.0f, null, 1.0f, 1.0f, 0, 2, 1.0f, 14336);
                icon = builder.b();
                Q1.a_2.b = icon;
            }
        }
        return icon;
    }

    public static ImageVector getChevronRight() {
        ImageVector icon = IconLookup.find("ChevronRight");
        if (icon == null) {
            icon = Q1.a_2.a_3;
            if (icon == null) {
                g0.e_2 builder = new g0.e_2("AutoMirrored.Rounded.KeyboardArrowRight", 24.0f, 24.0f, 24.0f, 24.0f, true, 96);
                int defaultFillType = g0.H_2.a;
                a0.B.Companion.getClass();
                long color = a0.B.b;
                a0.s0_2 fill = new a0.s0_2(color);
                a0.u0_2.Companion.getClass();
                a0.w0_2.Companion.getClass();
                H.e1_2 path = new H.e1_2(1);
                path.e(9.29f, 15.88f);
                path.c(13.17f, 12.0f);
                path.c(9.29f, 8.12f);
                path.b(-0.39f, -0.39f, -0.39f, -1.02f, 0.0f, -1.41f);
                path.b(0.39f, -0.39f, 1.02f, -0.39f, 1.41f, 0.0f);
                path.d(4.59f, 4.59f);
                path.b(0.39f, 0.39f, 0.39f, 1.02f, 0.0f, 1.41f);
                path.c(10.7f, 17.3f);
                path.b(-0.39f, 0.39f, -1.02f, 0.39f, -1.41f, 0.0f);
                path.b(-0.38f, -0.39f, -0.39f, -1.03f, 0.0f, -1.42f);
                path.a();
                g0.e_2.a(builder, path.b, 0, "", fill, 1.0f, null, 1.0f, 1.0f, 0, 2, 1.0f, 14336);
                icon = builder.b();
                Q1.a_2.a_3 = icon;
            }
        }
        return icon;
    }

    public static ImageVector getClose() {
        ImageVector icon = IconLookup.find("Close");
        if (icon == null) {
            icon = a.a_2.d;
            if (icon == null) {
                g0.e_2 builder = new g0.e_2("Rounded.Close", 24.0f, 24.0f, 24.0f, 24.0f, false, 96);
                int defaultFillType = g0.H_2.a;
                a0.B.Companion.getClass();
                long color = a0.B.b;
                a0.s0_2 fill = new a0.s0_2(color);
                a0.u0_2.Companion.getClass();
                a0.w0_2.Companion.getClass();
                H.e1_2 path = new H.e1_2(1);
                path.e(18.3f, 5.71f);
                path.b(-0.39f, -0.39f, -1.02f, -0.39f, -1.41f, 0.0f);
                path.c(12.0f, 10.59f);
                path.c(7.11f, 5.7f);
                path.b(-0.39f, -0.39f, -1.02f, -0.39f, -1.41f, 0.0f);
                path.b(-0.39f, 0.39f, -0.39f, 1.02f, 0.0f, 1.41f);
                path.c(10.59f, 12.0f);
                path.c(5.7f, 16.89f);
                path.b(-0.39f, 0.39f, -0.39f, 1.02f, 0.0f, 1.41f);
                path.b(0.39f, 0.39f, 1.02f, 0.39f, 1.41f, 0.0f);
                path.c(12.0f, 13.41f);
                path.d(4.89f, 4.89f);
                path.b(0.39f, 0.39f, 1.02f, 0.39f, 1.41f, 0.0f);
                path.b(0.39f, -0.39f, 0.39f, -1.02f, 0.0f, -1.41f);
                path.c(13.41f, 12.0f);
                path.d(4.89f, -4.89f);
                path.b(0.38f, -0.38f, 0.38f, -1.02f, 0.0f, -1.4f);
                path.a();
                g0.e_2.a(builder, path.b, 0, "", fill, 1.0f, null, 1.0f, 1.0f, 0, 2, 1.0f, 14336);
                icon = builder.b();
                a.a_2.d = icon;
            }
        }
        return icon;
    }

    public static ImageVector getSearch() {
        ImageVector icon = IconLookup.find("Search");
        if (icon == null) {
            icon = Q1.a_2.c;
            if (icon == null) {
                g0.e_2 builder = new g0.e_2("Rounded.Search", 24.0f, 24.0f, 24.0f, 24.0f, false, 96);
                int defaultFillType = g0.H_2.a;
                a0.B.Companion.getClass();
                long color = a0.B.b;
                a0.s0_2 fill = new a0.s0_2(color);
                a0.u0_2.Companion.getClass();
                a0.w0_2.Companion.getClass();
                H.e1_2 path = new H.e1_2(1);
                path.e(15.5f, 14.0f);
                ArrayList nodes = path.b;
                nodes.add(new g0.u_2(-0.79f));
                path.d(-0.28f, -0.27f);
                path.b(1.2f, -1.4f, 1.82f, -3.31f, 1.48f, -5.34f);
                path.b(-0.47f, -2.78f, -2.79f, -5.0f, -5.59f, -5.34f);
                path.b(-4.23f, -0.52f, -7.79f, 3.04f, -7.27f, 7.27f);
                path.b(0.34f, 2.8f, 2.56f, 5.12f, 5.34f, 5.59f);
                path.b(2.03f, 0.34f, 3.94f, -0.28f, 5.34f, -1.48f);
                path.d(0.27f, 0.28f);
                nodes.add(new g0.A_2(0.79f));
                path.d(4.25f, 4.25f);
                path.b(0.41f, 0.41f, 1.08f, 0.41f, 1.49f, 0.0f);
                path.b(0.41f, -0.41f, 0.41f, -1.08f, 0.0f, -1.49f);
                path.c(15.5f, 14.0f);
                path.a();
                // A second run of commands starts here in the same node list, so both runs go to
                // the builder through the single add call below and share one fill.
                path.e(9.5f, 14.0f);
                nodes.add(new g0.l_2(7.01f, 14.0f, 5.0f, 11.99f, 5.0f, 9.5f));
                nodes.add(new g0.q_2(7.01f, 5.0f, 9.5f, 5.0f));
                nodes.add(new g0.q_2(14.0f, 7.01f, 14.0f, 9.5f));
                nodes.add(new g0.q_2(11.99f, 14.0f, 9.5f, 14.0f));
                path.a();
                g0.e_2.a(builder, nodes, 0, "", fill, 1.0f, null, 1.0f, 1.0f, 0, 2, 1.0f, 14336);
                icon = builder.b();
                Q1.a_2.c = icon;
            }
        }
        return icon;
    }

    // Bits 8, 0x10 and 0x20 of flags select the defaults for evenOdd, strokeWidth and secondaryPath.
    public static ImageVector buildIcon(String name, String pathData, boolean solid, boolean evenOdd,
            float strokeWidth, String secondaryPath, int flags) {
        // Trace: with flags 0x18, a caller passing evenOdd true and strokeWidth 5 ends up with
        // false and 2.0. With flags 0x20, the secondary path is dropped whatever was passed. With
        // flags 0, all three arguments are used unchanged.
        if ((flags & 8) != 0) {
            evenOdd = false;
        }
        if ((flags & 0x10) != 0) {
            strokeWidth = 2.0f;
        }
        String secondPath = ((flags & 0x20) == 0) ? secondaryPath : null;
        // Unlike the getters, the builder gets 224 as its last argument and the boolean is always
        // false. Nothing is cached, so each call parses the strings and builds a new vector.
        g0.e_2 builder = new g0.e_2(name, 24.0f, 24.0f, 24.0f, 24.0f, false, 224
        );
        if (solid) {
            List nodes = g0.H_2.a(pathData);
            int fillType;
            // evenOdd selects fill type 1, otherwise 0. The solid branch only fills, so
            // strokeWidth has no effect on the main path here.
            if (evenOdd) {
                a0.g0_2.Companion.getClass();
                fillType = 1;
            } else {
                a0.g0_2.Companion.getClass();
                fillType = 0;
            }
            a0.B.Companion.getClass();
            long color = a0.B.b;
            g0.e_2.a(builder, nodes, fillType, null, new a0.s0_2(color), 0.0f,
                    null, 0.0f, 0.0f, 0, 0, 0.0f, 16372
            );
        } else {
            // Outline branch: the same pathData is drawn as a stroke of width strokeWidth in the
            // shared color, with no fill.
            List nodes = g0.H_2.a(pathData);
            a0.B.Companion.getClass();
            long color = a0.B.b;
            a0.s0_2 stroke = new a0.s0_2(color);
            a0.u0_2.Companion.getClass();
            a0.w0_2.Companion.getClass();
            g0.e_2.a(builder, nodes, 0, null, null, 0.0f,
                    stroke, 0.0f, strokeWidth, 1, 1, 0.0f, 15454
            );
        }
        // The secondary path is always stroked, even when solid is true, and uses the same
        // strokeWidth, which is 2.0 whenever bit 0x10 is set.
        if (secondPath != null) {
            List nodes = g0.H_2.a(secondPath);
            a0.B.Companion.getClass();
            long color = a0.B.b;
            a0.s0_2 stroke = new a0.s0_2(color);
            a0.u0_2.Companion.getClass();
            a0.w0_2.Companion.getClass();
            g0.e_2.a(builder, nodes, 0, null, null, 0.0f,
                    stroke, 0.0f, strokeWidth, 1, 1, 0.0f, 15454
            );
        }
        return builder.b();
    }
}
