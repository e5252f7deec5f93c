// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_BREAK, BLOCK_ENCHANTMENT_TABLE_USE, ENTITY_EXPERIENCE_ORB_PICKUP
}
