/*
 * Cancels natural-style spawns of hostile, non-whitelisted mobs that fall inside the radius of any
 * registered totem in the same world. HostileMatcher decides which entities count, and
 * TotemManager supplies the totems and each tier's radius.
 */
package net.telritra.mobrepeller;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class SpawnListener implements Listener {
  private final TotemManager manager; private final HostileMatcher hostile;
  /**
   * Spawn reasons not in this set, such as spawners, eggs or commands, return before the totem
   * check, so this listener never cancels them.
   */
  private static final Set<CreatureSpawnEvent.SpawnReason> NATURALISH = EnumSet.of(
    CreatureSpawnEvent.SpawnReason.NATURAL,
    CreatureSpawnEvent.SpawnReason.CHUNK_GEN,
    CreatureSpawnEvent.SpawnReason.REINFORCEMENTS,
    CreatureSpawnEvent.SpawnReason.NETHER_PORTAL,
    CreatureSpawnEvent.SpawnReason.PATROL
  );
  public SpawnListener(TotemManager m, HostileMatcher h){this.manager=m;this.hostile=h;}

  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
  public void onSpawn(CreatureSpawnEvent e) {
    LivingEntity ent = e.getEntity();
    // Global whitelist takes precedence
    if (hostile.isWhitelisted(ent)) return;
    // Only hostile mobs are repelled
    if (!hostile.isHostile(ent)) return;
    // Only block natural-style spawns; leave other spawn reasons untouched
    if (!NATURALISH.contains(e.getSpawnReason())) return;
    double sx = e.getLocation().getX(), sz = e.getLocation().getZ();
    for (Totem t : manager.in(ent.getWorld())) {
      int r = manager.radiusFor(t.tier);
      // The test is horizontal only, from the block center: with a totem at x=10, z=10 and r=8, a
      // spawn at x=18.5, z=10.5 gives 64 <= 64 and is cancelled.
      double dx = sx - (t.x + 0.5), dz = sz - (t.z + 0.5);
      if (dx*dx + dz*dz <= r*r) { e.setCancelled(true); return; }
    }
  }
}
