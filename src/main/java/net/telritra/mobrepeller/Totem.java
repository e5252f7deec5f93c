package net.telritra.mobrepeller;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Totem {
  public final UUID worldId;
  public final double x,y,z;     // totem center (block coords as double)
  public final TotemTier tier;
  public static final String HOLO_TAG = "MR_HOLO";
  // Configurable via config.yml: hologram.y_offset
  private static double hologramOffset = 0.6;
  /**
   * Static and shared by all totems. It only affects stands spawned after the change.
   */
  public static void setHologramOffset(double off){ hologramOffset = off; }
  // Runtime state
  public UUID placerId;      // player who placed it
  public long placedAtMillis;// timestamp placed
  public boolean expired;
  private UUID hologramId;   // armor stand showing the tier label and radius

  public Totem(World w, Location center, TotemTier tier){
    // Coordinates are floored to the block, so x, y and z always hold whole numbers.
    this.worldId=w.getUID(); this.x=center.getBlockX(); this.y=center.getBlockY(); this.z=center.getBlockZ(); this.tier=tier;
    this.placedAtMillis = System.currentTimeMillis();
  }
  public Totem(World w, Location center, TotemTier tier, UUID placerId){
    this(w, center, tier);
    this.placerId = placerId;
  }

  /**
   * y includes the hologram offset, so this is the label position rather than the block's middle.
   */
  public Location center(World w){ return new Location(w, x+0.5, y+hologramOffset, z+0.5); }

  public void spawnHologram(World w, int radius){
    // If we already have an ID and the entity still exists and is ours, just update and return.
    if (hologramId != null) {
      Entity existing = Bukkit.getEntity(hologramId);
      // A live stand is only relabelled here and keeps its old position.
      if (existing instanceof ArmorStand && isOurHologram(existing)) {
        ArmorStand as = (ArmorStand) existing;
        // The "(Nm)" name shape is what the fallback in isOurHologram and nukeholo match on.
        as.setCustomName("§b" + tier.label + " §7(" + radius + "m)");
        as.setCustomNameVisible(true);
        try { as.setMarker(true); } catch (Throwable ignored) {}
        try { as.setVisible(false); } catch (Throwable ignored) {}
        return;
      } else {
        // Stale ID — drop it so we can spawn a fresh one
        hologramId = null;
      }
    }
  
    // Spawn a fresh holographic label
    ArmorStand as = (ArmorStand) w.spawnEntity(center(w), EntityType.ARMOR_STAND);
    as.setSmall(true);
    try { as.setMarker(true); } catch (Throwable ignored) {}
    try { as.setGravity(false); } catch (Throwable ignored) {}
    try { as.setVisible(false); } catch (Throwable ignored) {}
    try { as.setCollidable(false); } catch (Throwable ignored) {}
    as.setCustomNameVisible(true);
    as.setCustomName("§b" + tier.label + " §7(" + radius + "m)");
  
    // Extra safety: invisibility effect to hide the stand even if other settings drift
    try { as.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false)); } catch (Throwable ignored) {}
  
    // Tag for robust identification
    try { as.addScoreboardTag(HOLO_TAG); } catch (Throwable ignored) {}
  
    // The ID is recorded only after setup, so a failure earlier leaves hologramId null.
    hologramId = as.getUniqueId();
  }

  public void despawnHologram(World w){
    if (hologramId == null) return;
    Entity ent = Bukkit.getEntity(hologramId);
    // The ID is cleared even when no entity is found.
    if (ent != null) ent.remove();
    hologramId = null;
  }

  public static boolean isOurHologram(Entity e) {
    if (!(e instanceof ArmorStand as)) return false;
    // Check scoreboard tag first (most reliable)
    try { if (as.getScoreboardTags().contains(HOLO_TAG)) return true; } catch (Throwable ignored) {}
    // Fallback: our signature is marker + visible custom name that ends with "m)" and contains "(" + invisible
    String name = as.getCustomName();
    // A nameless stand fails the name check and is rejected by the fallback.
    String plain = name==null? "" : ChatColor.stripColor(name);
    boolean looksRight = plain.endsWith("m)") && plain.contains("(") && as.isCustomNameVisible();
    boolean invisible;
    // Where visibility or marker state cannot be read, it is assumed to match, so the name check
    // decides.
    try { invisible = !as.isVisible(); } catch (Throwable t) { invisible = true; }
    boolean marker;
    try { marker = as.isMarker(); } catch (Throwable t) { marker = true; }
    return looksRight && marker && invisible;
  }
}
