// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit;

/** The totem cores, AIR, the written book and a few building blocks. */
public enum Material {
    AIR(false), STONE(true), DIRT(true), COBBLESTONE(true), OAK_PLANKS(true), GLASS(true), TORCH(false),
    CLAY(true), COAL_BLOCK(true), HAY_BLOCK(true), IRON_BLOCK(true), GOLD_BLOCK(true), DIAMOND_BLOCK(true),
    WRITTEN_BOOK(false);

    private final boolean solid;
    Material(boolean solid) { this.solid = solid; }

    public boolean isSolid() { return solid; }
}
