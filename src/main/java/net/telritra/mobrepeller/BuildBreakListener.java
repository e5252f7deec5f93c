package net.telritra.mobrepeller;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Registers a totem when the center of a strict + cross is placed last, and removes it when a core
 * block at its center or one of its arms is broken. RepellerCommand uses the same cross check for
 * register, remove and rescan.
 */
public class BuildBreakListener implements Listener {
  private final TotemManager manager; private final TutorialTips tips;
  public BuildBreakListener(MobRepellerPlugin plugin, TotemManager m, TutorialTips t){this.manager=m;this.tips=t;}

  /**
   * A core block whose four side arms on its own level are the same material, with a solid block
   * (any material) right above and right below it.
   */
  public static boolean isStrictPlus(Block c) {
    Material m = c.getType();
    if (!TotemTier.isCore(m)) return false;
    return c.getRelative(1,0,0).getType()==m && c.getRelative(-1,0,0).getType()==m
        && c.getRelative(0,0,1).getType()==m && c.getRelative(0,0,-1).getType()==m
        && c.getRelative(0,1,0).getType().isSolid() && c.getRelative(0,-1,0).getType().isSolid();
  }

  /**
   * The strict-plus center nearest to b within 2 blocks on each axis, b itself first, as a new totem
   * that is not registered yet. Null when there is none.
   */
  public Totem findCenterNearby(Block b) {
    Block best = null; int best2 = Integer.MAX_VALUE;
    for (int dx=-2; dx<=2; dx++) for (int dy=-2; dy<=2; dy++) for (int dz=-2; dz<=2; dz++) {
      int d2 = dx*dx + dy*dy + dz*dz;
      Block c = b.getRelative(dx,dy,dz);
      if (d2 < best2 && isStrictPlus(c)) { best = c; best2 = d2; }
    }
    return best == null ? null : new Totem(best.getWorld(), best.getLocation(), TotemTier.from(best.getType()));
  }

  @EventHandler(ignoreCancelled = true)
  public void onPlace(BlockPlaceEvent e) {
    Block b = e.getBlockPlaced();
    TotemTier tier = TotemTier.from(b.getType());
    if (tier == null) return;
    Player p = e.getPlayer();
    tips.maybeShow(p, b.getType());
    tips.maybeShowCorePlacementTip(p, tier);
    // Only the center completes the cross, so it has to be placed last.
    if (!isStrictPlus(b)) return;
    if (manager.add(new Totem(b.getWorld(), b.getLocation(), tier, p.getUniqueId()))) {
      p.sendMessage(ChatColor.AQUA + "[MobRepeller] " + tier.label + " registered (" + manager.radiusFor(tier) + "m).");
    }
  }

  @EventHandler(ignoreCancelled = true)
  public void onBreak(BlockBreakEvent e) {
    Block b = e.getBlock();
    if (!TotemTier.isCore(b.getType())) return;
    // An arm lies 1 block from its center, so 1.0 reaches the center from any arm.
    if (manager.removeNear(b.getWorld(), b.getX(), b.getY(), b.getZ(), 1.0)) {
      e.getPlayer().sendMessage(ChatColor.YELLOW + "[MobRepeller] Totem removed.");
    }
  }
}
