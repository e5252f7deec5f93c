// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity, CommandSender {
    PlayerInventory getInventory();
    /** The block the player looks at; transparent and maxDistance are not modelled by the stand-in. */
    Block getTargetBlock(Set<Material> transparent, int maxDistance);
    void playSound(Location loc, Sound sound, float volume, float pitch);
}
