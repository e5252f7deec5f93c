package net.telritra.mobrepeller;

import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

/** A few particles at the center of every registered totem, in the blue that /mobrepeller show draws. */
public class AmbientFxTask extends BukkitRunnable {
  private final MobRepellerPlugin plugin; private final TotemManager manager;
  public AmbientFxTask(MobRepellerPlugin plugin, TotemManager m){this.plugin=plugin;this.manager=m;}

  @Override
  public void run() {
    Particle.DustTransition dust = new Particle.DustTransition(Color.fromRGB(80,180,255), Color.fromRGB(40,80,180), 1.2f);
    for (World w : plugin.getServer().getWorlds()) {
      // One block above the center block, like the ring of /mobrepeller show.
      for (Totem t : manager.in(w)) w.spawnParticle(Particle.DUST_COLOR_TRANSITION, t.x + 0.5, t.y + 1.0, t.z + 0.5, 6, dust);
    }
  }
}
