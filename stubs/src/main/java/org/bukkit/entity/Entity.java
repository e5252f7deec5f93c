// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {
    EntityType getType();
    UUID getUniqueId();
    World getWorld();
    Location getLocation();
    boolean teleport(Location to);
    Vector getVelocity();
    void setVelocity(Vector v);
    void remove();
    String getCustomName();
    void setCustomName(String name);
    boolean isCustomNameVisible();
    void setCustomNameVisible(boolean visible);
    void setGravity(boolean gravity);
    Set<String> getScoreboardTags();
    boolean addScoreboardTag(String tag);
}
