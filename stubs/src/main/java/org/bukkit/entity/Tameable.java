// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.entity;

public interface Tameable extends Animals {
    boolean isTamed();
}
