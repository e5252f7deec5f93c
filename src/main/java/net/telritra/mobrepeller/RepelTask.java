package net.telritra.mobrepeller;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class RepelTask extends BukkitRunnable {
    private final MobRepellerPlugin plugin;
    private final TotemManager manager;
    private final HostileMatcher hostile;

    // hard-eject linger counter for entities that keep staying inside
    private final Map<UUID, Integer> linger = new HashMap<>();

    // --- Debug throttling state
    private final Map<UUID, Integer> debugCooldown = new HashMap<>(); // per-entity cooldown (ticks)
    private final Map<String, Integer> classCooldown = new HashMap<>(); // per-class cooldown (ticks)
    private static final int DEFAULT_DEBUG_COOLDOWN_TICKS = 80;       // 4s
    private static final int DEFAULT_CLASS_COOLDOWN_TICKS = 80;       // 4s
    private static final int DEFAULT_LOG_BUDGET = 6;                  // cap logs per run

    public RepelTask(MobRepellerPlugin plugin, TotemManager m, HostileMatcher h) {
        this.plugin = plugin; this.manager = m; this.hostile = h;
    }

    @Override
    public void run() {
        // Holds UUIDs already taken this run across all totems and worlds.
        Set<UUID> pushedThisTick = new HashSet<>();
        FileConfiguration cfg = plugin.getConfig();

        // Core “repel” options
        double strength = cfg.getDouble("repel.strength", 0.25);
        boolean hard = cfg.getBoolean("repel.hard_eject.enabled", false);
        // Clamped so a zero or negative config value cannot make ejection happen on every run or
        // pull inside the radius.
        int lingerTicks = Math.max(1, cfg.getInt("repel.hard_eject.linger_ticks", 20));
        double extraMargin = Math.max(0.0, cfg.getDouble("repel.hard_eject.extra_margin", 1.0));

        // Debug / logging options (cached)
        boolean dbg = cfg.getBoolean("debug", false);
        int logBudget = Math.max(0, cfg.getInt("debug_hostile_log_budget", DEFAULT_LOG_BUDGET));
        int entCdTicks = Math.max(1, cfg.getInt("debug_hostile_entity_cooldown_ticks", DEFAULT_DEBUG_COOLDOWN_TICKS));
        int clsCdTicks = Math.max(1, cfg.getInt("debug_hostile_class_cooldown_ticks", DEFAULT_CLASS_COOLDOWN_TICKS));
        // Only log if we are "deepish" inside (distance < 80% of radius) to avoid edge-hover spam
        boolean deepOnly = cfg.getBoolean("debug_hostile_deep_only", true);

        for (World w : Bukkit.getWorlds()) {
            for (Totem t : manager.in(w)) {
                int r = manager.radiusFor(t.tier);
                // Squared radius, so entities outside are rejected without a square root.
                double r2 = r * r;

                for (LivingEntity e : w.getLivingEntities()) {
                    if (e instanceof Player) continue;
                    if (e.getType() == EntityType.ARMOR_STAND) continue;
                    if (Totem.isOurHologram(e)) continue;
                    if (hostile.isWhitelisted(e)) continue;
                    if (!hostile.isHostile(e)) continue;

                    // skip if different world
                    if (!e.getWorld().getUID().equals(t.worldId)) continue;
                    double ex = e.getLocation().getX();
                    double ez = e.getLocation().getZ();

                    // Measured from the block centre: a totem at x=10 has its centre at 10.5.
                    double dx = ex - (t.x + 0.5);
                    double dz = ez - (t.z + 0.5);
                    double d2 = dx*dx + dz*dz;
                    if (d2 >= r2) {
                        // outside this radius; linger is cleared below once it is outside every field
                        continue;
                    }
                    // An entity is pushed by only one totem per run: the first whose field it is in.
                    if (!pushedThisTick.add(e.getUniqueId())) continue;

                    // The floor keeps the divisions below finite when the entity stands exactly on
                    // the centre.
                    double d = Math.max(0.001, Math.sqrt(d2));

                    // ---- Hostile-Match debug (throttled)
                    if (dbg && logBudget > 0) {
                        // Skip "shallow" entities if deepOnly is on (e.g., only log if d < 0.8r)
                        boolean enoughDepth = !deepOnly || (d2 < r2 * 0.64); // 0.8^2

                        if (enoughDepth) {
                            // per-entity cooldown
                            UUID id = e.getUniqueId();
                            // The cooldown counts runs, and it only counts down while this entity
                            // is deep inside and budget remains. With tick_interval 10, the
                            // default 80 lasts at least 800 ticks.
                            int cd = debugCooldown.getOrDefault(id, 0);
                            if (cd <= 0) {
                                // per-class cooldown (class name we’ll print & count)
                                String bukkitCls = e.getClass().getName();
                                String nmsCls = bukkitCls;
                                try {
                                    Method m = e.getClass().getMethod("getHandle");
                                    Object handle = m.invoke(e);
                                    if (handle != null) nmsCls = handle.getClass().getName();
                                } catch (Throwable ignored) {}

                                // The class cooldown is keyed on the handle class and decays once
                                // per run at the end of run().
                                int clsCd = classCooldown.getOrDefault(nmsCls, 0);
                                if (clsCd <= 0) {
                                    // one short line (no stack)
                                    plugin.getLogger().info("[Hostile] " + e.getType() + " bukkit=" + bukkitCls + " nms=" + nmsCls);
                                    debugCooldown.put(id, entCdTicks);
                                    classCooldown.put(nmsCls, clsCdTicks);
                                    logBudget--;
                                }
                            } else {
                                // decrease cooldown (once per run)
                                debugCooldown.put(id, cd - 1);
                            }
                        }
                    }

                    // Soft push
                    Vector push = new Vector(dx / d, 0.15, dz / d).multiply(strength);
                    e.setVelocity(e.getVelocity().add(push));

                    // Optional hard-eject if persistently inside deep core
                    if (hard) {
                        UUID id = e.getUniqueId();
                        // Counts consecutive runs spent in the inner 80% of the radius. It resets
                        // after an eject or on leaving the core.
                        int lingered = linger.getOrDefault(id, 0) + 1;

                        // Only accumulate linger if we’re deep inside (avoid edge flapping)
                        if (d2 < r2 * 0.64) {
                            if (lingered >= lingerTicks) {
                                // teleport to outer ring ~ r + extraMargin
                                double nx = t.x + 0.5 + (dx / d) * (r + extraMargin);
                                double nz = t.z + 0.5 + (dz / d) * (r + extraMargin);
                                e.teleport(new Location(w, nx, e.getLocation().getY(), nz));
                                lingered = 0;

                                if (dbg && logBudget > 0) {
                                    plugin.getLogger().info("[REPULSER] Hard-ejected " + e.getType()
                                            + " to edge @" + (int) nx + "," + (int) e.getLocation().getY() + "," + (int) nz);
                                    logBudget--;
                                }
                            }
                            linger.put(id, lingered);
                        } else {
                            // outside core -> clear linger
                            linger.remove(id);
                        }
                    }
                }
            }
        }

        // outside every field, or no longer existing -> clear linger
        linger.keySet().retainAll(pushedThisTick);

        // decay per-class cooldowns for the next run
        if (!classCooldown.isEmpty()) {
            // Counts down once per run and stops at 0.
            classCooldown.replaceAll((k, v) -> v > 0 ? v - 1 : 0);
        }
    }
}
