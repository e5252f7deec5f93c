// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
    void setSmall(boolean small);
    boolean isMarker();
    void setMarker(boolean marker);
    boolean isVisible();
    void setVisible(boolean visible);
}
