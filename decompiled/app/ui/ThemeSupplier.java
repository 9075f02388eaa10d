/*
 * Acts as a zero-argument supplier whose id picks what invoke builds: a map of catalog entries, a
 * controller fallback, a loaded resource or null, or a complete ThemeSpec, with B1.H_2.a for any
 * other id. Each call builds its map or ThemeSpec anew, so two invokes return separate objects.
 * ThemedContainerKt creates one with id 1 for its themeLambda.
 */
package app.ui;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ThemeSupplier implements O1.a_2 {
    public final int id;

    public ThemeSupplier(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0: {
                CatalogEntry[] entries = new CatalogEntry[]{Catalog.entry01, Catalog.entry02, Catalog.entry03, Catalog.entry04, Catalog.entry05, Catalog.entry06, Catalog.entry07, Catalog.entry08, Catalog.entry09, Catalog.entry10, Catalog.entry11, Catalog.entry12, Catalog.entry13, Catalog.entry14, Catalog.entry15, Catalog.entry16, Catalog.entry17, Catalog.entry18, Catalog.entry19, Catalog.entry20, Catalog.entry21, Catalog.entry22, Catalog.entry23, Catalog.entry24, Catalog.entry25, Catalog.entry26, Catalog.entry27, Catalog.entry28, Catalog.entry29, Catalog.entry30, Catalog.entry31, Catalog.entry32, Catalog.entry33, Catalog.entry34, Catalog.entry35, Catalog.entry36, Catalog.entry37, Catalog.entry38, Catalog.entry39, Catalog.entry40, Catalog.entry41, Catalog.entry42, Catalog.entry43, Catalog.entry44, Catalog.entry45};
                Iterable iterable = C1.s_2.k0(entries);
                int expected = C1.H_2.b0(C1.t_2.o0(iterable, 10));
                // capacity is never below 16: if expected came back as 12 the map is still created
                // with 16, while 60 would be used as is.
                int capacity = expected < 16 ? 16 : expected;
                // entries keyed by their key, in declaration order
                Map map = new LinkedHashMap<>(capacity);
                for (Object entry : iterable) {
                    // If two entries share a key, put keeps the later entry as the value, but the
                    // key stays at the position of its first insertion.
                    map.put(((CatalogEntry) entry).key, entry);
                }
                return map;
            }
            case 1: {
                // This branch returns ControllerDefaults.fallback, which the ThemeSupplier(1) held
                // by ThemedContainerKt.themeLambda produces when invoked.
                H.g1_2 themeLocal = ThemedContainerKt.themeLambda;
                return ControllerDefaults.fallback;
            }
            case 2: {
                Object result;
                // Any Throwable from load is caught and turned into a value by Q1.a_2.B; a result
                // that is a B1.n_2 becomes null, and any other result is cast to F0.s_2, so a
                // value of another type would throw ClassCastException.
                try {
                    result = ResourceLoader.load(14);
                } catch (Throwable th) {
                    result = Q1.a_2.B(th);
                }
                return (F0.s_2) (result instanceof B1.n_2 ? null : result);
            }
            case 3: {
                // Each color is derived by a0.k0_2.d from a long literal; the locals are then
                // passed to ThemeSpec by position, so their order in the call decides which slot
                // each one fills.
                long color0C0A12 = a0.k0_2.d(4278979090L);
                long color15111F = a0.k0_2.d(4279570719L);
                long color1B1628 = a0.k0_2.d(4279965224L);
                long color2C2542 = a0.k0_2.d(4281083202L);
                long colorEDE9F8 = a0.k0_2.d(4293782008L);
                long color9A93B5 = a0.k0_2.d(4288320437L);
                long color8A83A6 = a0.k0_2.d(4287267750L);
                long color6B6485 = a0.k0_2.d(4285228165L);
                long color2A2340 = a0.k0_2.d(4280951616L);
                long color8B7CF6 = a0.k0_2.d(4287331574L);
                long color5B4BC4 = a0.k0_2.d(4284173252L);
                long color4ADE80 = a0.k0_2.d(4283096704L);
                long colorF87171 = a0.k0_2.d(4294472049L);
                long colorF5A524 = a0.k0_2.d(4294288676L);
                long color38BDF8 = a0.k0_2.d(4281908728L);
                // palette keeps eight colors in index order; palette[0] and palette[3] use the
                // same literals as color8B7CF6 and color38BDF8.
                a0.B[] palette = new a0.B[8];
                palette[0] = new a0.B(a0.k0_2.d(4287331574L));
                palette[1] = new a0.B(a0.k0_2.d(4281193663L));
                palette[2] = new a0.B(a0.k0_2.d(4294668677L));
                palette[3] = new a0.B(a0.k0_2.d(4281908728L));
                palette[4] = new a0.B(a0.k0_2.d(4288931381L));
                palette[5] = new a0.B(a0.k0_2.d(4294677052L));
                palette[6] = new a0.B(a0.k0_2.d(4293425657L));
                palette[7] = new a0.B(a0.k0_2.d(4294626325L));
                List paletteList = C1.s_2.k0(palette);
                long color26A69A = a0.k0_2.d(4280723098L);
                long colorEF5350 = a0.k0_2.d(4293874512L);
                a0.B.Companion.getClass();
                long baseColor = a0.B.c;
                // These four values are shared by SizeScale and SpacingScale; SizeScale adds 28
                // and null, and SpacingScale adds 24 and 32.
                float xSmall = 4;
                float small = 8;
                float medium = 12;
                float large = 16;
                a0.B[] shades = new a0.B[3];
                shades[0] = new a0.B(a0.k0_2.d(4278518794L));
                shades[1] = new a0.B(a0.k0_2.d(4278913299L));
                shades[2] = new a0.B(a0.k0_2.d(4279438628L));
                List shadeList = C1.s_2.k0(shades);
                return new ThemeSpec("default", true, color0C0A12, color15111F, color1B1628, color2C2542, colorEDE9F8, color9A93B5, color8A83A6, color6B6485, color2A2340, color8B7CF6, color5B4BC4, color4ADE80, colorF87171, colorF5A524, color38BDF8, paletteList, color26A69A, colorEF5350, baseColor, new SizeScale(xSmall, small, medium, large, 28, null), new SpacingScale(xSmall, small, medium, large, 24, 32), new ThemeOptions(null, null, null, null, null, 1.0f, false), 1.0f, 0, false, false, ThemeMode.Full, shadeList, 1.0f, ThemeVariant.standard);
            }
            // Any id other than 0 to 3, such as 4 or -1, returns B1.H_2.a instead of throwing.
            default:
                return B1.H_2.a;
        }
    }
}
