// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.entity;

import org.bukkit.potion.PotionEffect;

public interface LivingEntity extends Entity {
    boolean addPotionEffect(PotionEffect effect);
    void setCollidable(boolean collidable);
}
