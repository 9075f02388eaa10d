/*
 * Turns an int fixed at construction into one resource per invoke call. Kinds 0 to 28 each pass a
 * fixed name and SVG path string to AppIcons.buildIcon, with flags and sometimes a second path,
 * and every other kind tries to build a rounded sans-serif font family. Nothing is cached, so each
 * call runs its case afresh.
 */
package app.ui;

import android.graphics.Typeface;

public final class DsIconFactory implements O1.a_2 {
    /**
     * Callers choose a result only by this number, so renumbering or reordering the cases changes
     * what every existing caller receives.
     */
    public final int kind;

    public DsIconFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Outline and solid pairs reuse their path strings. DsChart and DsChartO differ only in
        // the first boolean, while DsPaw and DsPawO also differ in the float (0.0f against 1.5f)
        // and in the final int (56 against 40).
        switch (this.kind) {
            case 0:
                // Every call whose fourth, fifth and sixth arguments are false, 0.0f and null
                // passes 56 as the final int, and calls that change any of those three pass
                // another value. When editing a case, copy the final int from a case with the same
                // pattern.
                return AppIcons.buildIcon("DsPlayPause", "M3.5 6l7.5 6-7.5 6z M13.5 6H16v12h-2.5z M18 6h2.5v12H18z", true, false, 0.0f, null, 56);
            case 1:
                return AppIcons.buildIcon("DsBookO", "M6 3h12a2 2 0 0 1 2 2v14a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2V5a2 2 0 0 1 2-2z M9 8h7 M9 12h7", false, false, 0.0f, null, 56);
            case 2:
                // The three volume icons share one speaker path and differ only in the sixth
                // argument: DsVolUp adds two arcs, DsVolDown only the first of them, and DsVolMute
                // two straight diagonal strokes.
                return AppIcons.buildIcon("DsVolUp", "M3.5 9.5H7l4.5-4v13L7 14.5H3.5z", true, false, 0.0f, "M15.5 9a4 4 0 0 1 0 6 M18.2 6.2a8 8 0 0 1 0 11.6", 24);
            case 3:
                return AppIcons.buildIcon("DsVolDown", "M3.5 9.5H7l4.5-4v13L7 14.5H3.5z", true, false, 0.0f, "M15.5 9a4 4 0 0 1 0 6", 24);
            case 4:
                return AppIcons.buildIcon("DsVolMute", "M3.5 9.5H7l4.5-4v13L7 14.5H3.5z", true, false, 0.0f, "M15.5 9.5l5 5 M20.5 9.5l-5 5", 24);
            case 5:
                return AppIcons.buildIcon("DsPause", "M7 5h3.5v14H7z M13.5 5H17v14h-3.5z", true, false, 0.0f, null, 56);
            case 6:
                return AppIcons.buildIcon("DsHeadphones", "M4 15v-3a8 8 0 0 1 16 0v3", false, false, 0.0f, "M4 14h3v6H5a1 1 0 0 1-1-1z M20 14h-3v6h2a1 1 0 0 0 1-1z", 24);
            case 7:
                // Only this case both sets the float to 1.5f and passes a second path, and its
                // final int, 8, is the smallest used here.
                return AppIcons.buildIcon("DsHeadphonesO", "M4 15v-3a8 8 0 0 1 16 0v3", false, false, 1.5f, "M4 14h3v6H5a1 1 0 0 1-1-1z M20 14h-3v6h2a1 1 0 0 0 1-1z", 8);
            case 8:
                return AppIcons.buildIcon("DsDownload", "M12 4v11 M7.5 11l4.5 4.5 4.5-4.5 M5 20h14", false, false, 0.0f, null, 56);
            case 9:
                return AppIcons.buildIcon("DsBookmark", "M7 4h10a1 1 0 0 1 1 1v15l-6-4-6 4V5a1 1 0 0 1 1-1z", false, false, 0.0f, null, 56);
            case 10:
                return AppIcons.buildIcon("DsSpark", "M12 3c.6 4.6 2.4 6.4 7 7-4.6.6-6.4 2.4-7 7-.6-4.6-2.4-6.4-7-7 4.6-.6 6.4-2.4 7-7z M19 14.5c.3 1.8.9 2.4 2.7 2.7-1.8.3-2.4.9-2.7 2.7-.3-1.8-.9-2.4-2.7-2.7 1.8-.3 2.4-.9 2.7-2.7z", true, false, 0.0f, null, 56);
            case 11:
                return AppIcons.buildIcon("DsRewind", "M11 6L3 12l8 6z M21 6l-8 6 8 6z", true, false, 0.0f, null, 56);
            case 12:
                return AppIcons.buildIcon("DsForward", "M3 6l8 6-8 6z M13 6l8 6-8 6z", true, false, 0.0f, null, 56);
            case 13:
                return AppIcons.buildIcon("DsPaw", "M5 10a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M8.5 6.5a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M11.5 6.5a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M15 10a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M12 12c-2.8 0-5 2.4-5 4.6C7 18.9 8.6 20 10 20c.8 0 1.3-.3 2-.3s1.2.3 2 .3c1.4 0 3-1.1 3-3.4C17 14.4 14.8 12 12 12z", true, false, 0.0f, null, 56);
            case 14:
                return AppIcons.buildIcon("DsPawO", "M5 10a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M8.5 6.5a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M11.5 6.5a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M15 10a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M12 12c-2.8 0-5 2.4-5 4.6C7 18.9 8.6 20 10 20c.8 0 1.3-.3 2-.3s1.2.3 2 .3c1.4 0 3-1.1 3-3.4C17 14.4 14.8 12 12 12z", false, false, 1.5f, null, 40);
            case 15:
                return AppIcons.buildIcon("DsChart", "M5 12.5a1 1 0 0 1 1-1h2.5a1 1 0 0 1 1 1V20H5z M10.25 5a1 1 0 0 1 1-1h1.5a1 1 0 0 1 1 1v15h-3.5z M15.5 9.5a1 1 0 0 1 1-1H18a1 1 0 0 1 1 1V20h-3.5z", true, false, 0.0f, null, 56);
            case 16:
                return AppIcons.buildIcon("DsChartO", "M5 12.5a1 1 0 0 1 1-1h2.5a1 1 0 0 1 1 1V20H5z M10.25 5a1 1 0 0 1 1-1h1.5a1 1 0 0 1 1 1v15h-3.5z M15.5 9.5a1 1 0 0 1 1-1H18a1 1 0 0 1 1 1V20h-3.5z", false, false, 0.0f, null, 56);
            case 17:
                // DsDish and DsTool alone pass true as the fourth argument, with final ints 48 and
                // 16 instead of the 56 and 24 of their outline partners.
                return AppIcons.buildIcon("DsDish", "M12 3a9 9 0 1 0 0.01 0z M12 5.5a6.5 6.5 0 1 1-0.01 0z M12 8a4 4 0 1 0 0.01 0z", true, true, 0.0f, null, 48);
            case 18:
                return AppIcons.buildIcon("DsDishO", "M12 3a9 9 0 1 0 0.01 0z M12 7a5 5 0 1 0 0.01 0z", false, false, 0.0f, null, 56);
            case 19:
                return AppIcons.buildIcon("DsTool", "M4 9h16a1 1 0 0 1 1 1v9a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2v-9a1 1 0 0 1 1-1z M10.5 13h3v2h-3z", true, true, 0.0f, "M9 9V6a1 1 0 0 1 1-1h4a1 1 0 0 1 1 1v3", 16);
            case 20:
                return AppIcons.buildIcon("DsToolO", "M4 9h16a1 1 0 0 1 1 1v9a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2v-9a1 1 0 0 1 1-1z M10.5 13h3v2h-3z", false, false, 0.0f, "M9 9V6a1 1 0 0 1 1-1h4a1 1 0 0 1 1 1v3", 24);
            case 21:
                return AppIcons.buildIcon("DsSparkO", "M12 3c.6 4.6 2.4 6.4 7 7-4.6.6-6.4 2.4-7 7-.6-4.6-2.4-6.4-7-7 4.6-.6 6.4-2.4 7-7z M19 14.5c.3 1.8.9 2.4 2.7 2.7-1.8.3-2.4.9-2.7 2.7-.3-1.8-.9-2.4-2.7-2.7 1.8-.3 2.4-.9 2.7-2.7z", false, false, 1.5f, null, 40);
            case 22:
                return AppIcons.buildIcon("DsMic", "M12 14a3 3 0 0 0 3-3V6a3 3 0 0 0-6 0v5a3 3 0 0 0 3 3z", true, false, 0.0f, "M7 11a5 5 0 0 0 10 0 M12 16v4 M9 20h6", 24);
            case 23:
                return AppIcons.buildIcon("DsClock", "M12 3a9 9 0 1 0 0.01 0z M12 7v5l3 2", false, false, 0.0f, null, 56);
            case 24:
                return AppIcons.buildIcon("DsExpand", "M14 4h6v6 M10 20H4v-6 M20 4l-6.5 6.5 M4 20l6.5-6.5", false, false, 0.0f, null, 56);
            case 25:
                return AppIcons.buildIcon("DsRemove", "M6 12h12", false, false, 0.0f, null, 56);
            case 26:
                return AppIcons.buildIcon("DsSnooze", "M12 4a8 8 0 1 0 0.01 0z M12 8v4l2.5 1.5", false, false, 0.0f, null, 56);
            case 27:
                return AppIcons.buildIcon("DsSkipNext", "M6 6l8.5 6L6 18z M16 6h2.5v12H16z", true, false, 0.0f, null, 56);
            case 28:
                return AppIcons.buildIcon("DsSkipPrev", "M18 6l-8.5 6L18 18z M5.5 6H8v12H5.5z", true, false, 0.0f, null, 56);
            // Any kind outside 0 to 28, negative ones included, reaches this branch, the only one
            // that does not call AppIcons.buildIcon.
            default:
                // Rounded system font family, or null if it cannot be created
                Object result;
                try {
                    // Style 0 is Typeface.NORMAL, so only the family name selects the face. The
                    // typeface is then wrapped in A.e0_2 with the value 5, and that in turn in
                    // F0.O_2.
                    Typeface typeface = Typeface.create("sans-serif-rounded", 0);
                    A.e0_2 platformTypeface = new A.e0_2(5, typeface);
                    result = new F0.O_2(platformTypeface);
                } catch (Throwable e) {
                    result = Q1.a_2.B(e);
                }
                // A B1.n_2 result gives null; anything else is returned cast to F0.s_2, the type
                // TextStyles takes for its font families.
                return (F0.s_2) (result instanceof B1.n_2 ? null : result);
        }
    }
}
