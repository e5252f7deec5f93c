// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }
    /** A written book's meta is a BookMeta. */
    public ItemMeta getItemMeta() {
        if (meta == null) meta = type == Material.WRITTEN_BOOK ? new BookMeta() : new ItemMeta();
        return meta;
    }
    public void setItemMeta(ItemMeta meta) { this.meta = meta; }

    @Override public String toString() { return type + (meta == null ? "" : " " + meta); }
}
