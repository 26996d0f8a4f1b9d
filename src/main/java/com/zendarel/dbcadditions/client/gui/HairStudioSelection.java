package com.zendarel.dbcadditions.client.gui;

import java.util.Set;

/**
 * Selection state for the hairstyle slots. A plain click selects a single slot; a multiple-select
 * click toggles the slot without replacing the selection.
 */
public final class HairStudioSelection {
    private HairStudioSelection() {}

    /**
     * @return true when the selection was replaced by the clicked slot.
     */
    public static boolean click(Set<Integer> selection, int slot, boolean ctrlDown) {
        // Slots run 0..55, and anything out of range is ignored. A Ctrl click toggles and returns
        // false, even when it leaves the set empty.
        if (selection == null || slot < 0 || slot >= 56) return false;
        Integer s = slot;
        if (ctrlDown) {
            if (!selection.remove(s)) selection.add(s);
            return false;
        }
        selection.clear();
        selection.add(s);
        return true;
    }
}
