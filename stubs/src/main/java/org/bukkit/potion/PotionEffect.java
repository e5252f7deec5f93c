// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.potion;

/** The stand-in keeps the type; duration, amplifier and display flags have no effect here. */
public class PotionEffect {
    private final PotionEffectType type;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) { this.type = type; }

    public PotionEffectType getType() { return type; }
}
