// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.inventory;

import java.util.HashMap;

/** 36 slots; the stand-in puts each item in a slot of its own (no stacking). */
public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    /** Returns what did not fit, keyed by the item's position among the arguments. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        outer:
        for (int i = 0; i < items.length; i++) {
            for (int s = 0; s < slots.length; s++) {
                if (slots[s] == null) { slots[s] = items[i]; continue outer; }
            }
            left.put(i, items[i]);
        }
        return left;
    }

    public ItemStack[] getContents() { return slots.clone(); }
}
