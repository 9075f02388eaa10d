/*
 * Builds the value for a catalog entry lazily through one of two ServerUiKt functions, chosen by
 * kind.
 */
package fun.harshit.keelflow.ui;

import fun.harshit.keelflow.engine.CatalogEntry;

// Zero-argument callback over a catalog entry, dispatched by kind.
public final class CatalogThunk implements O1.a_2 {
    public final int kind;
    public final CatalogEntry entry;

    public CatalogThunk(CatalogEntry entry, int kind) {
        this.kind = kind;
        this.entry = entry;
    }

    @Override
    public final Object invoke() {
        // Only kind 0 picks initialEntryState, and every other kind value, negative ones included,
        // gets defaultEntryState.
        switch (kind) {
            case 0:
                return ServerUiKt.initialEntryState(entry);
            default:
                return ServerUiKt.defaultEntryState(entry);
        }
    }
}
