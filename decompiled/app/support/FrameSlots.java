/*
 * Holds two parallel arrays of length count, values and slot entries, both initially all null.
 */
package app.support;

import slots.Slot;

import specs.SlotSpec;

public final class FrameSlots {
    public final Object[] values;
    public final Slot[] entries;

    public FrameSlots(int count, SlotSpec descriptor) {
        this.values = new Object[count];
        this.entries = new Slot[count];
    }
}
