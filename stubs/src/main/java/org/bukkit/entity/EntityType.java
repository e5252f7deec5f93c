// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE, SKELETON, CREEPER, SPIDER, COW, PIG, SHEEP, WOLF, CAT, BAT, SQUID, VILLAGER, ARMOR_STAND, PLAYER, DROPPED_ITEM
}
