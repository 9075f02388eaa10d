/*
 * Computes a value from one captured object, which is cast on invoke to the type the chosen branch
 * needs.
 */
package fun.harshit.keelflow.ui;

import c.e_2;

import java.util.List;

// Zero-argument callback over a single captured value, dispatched by kind.
public final class ListThunk implements O1.a_2 {
    public final int kind;
    public final Object value;

    public ListThunk(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // Kind 0 reads value as an e_2 and any other kind reads it as a List, so a mismatched pair
        // throws ClassCastException.
        switch (kind) {
            case 0:
                return ManageUiKt$ImportExportScreen$1$1.suggestBackupFileName((e_2) this.value);
            default:
                return BrowserUiKt.firstSiteIdState((List) this.value);
        }
    }
}
