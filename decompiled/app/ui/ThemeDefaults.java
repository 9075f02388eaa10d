/*
 * Holds the default theme value, obtained at class load by registering LazyInitializer(29) through
 * j0.f_2.S and keeping the result.
 */
package app.ui;

public abstract class ThemeDefaults {

    public static final B1.r_2 defaultTheme;
    static {
        F0.s_2.Companion.getClass();
        defaultTheme = j0.f_2.S(new LazyInitializer(29));
    }

    public ThemeDefaults() {
    }
    
}
