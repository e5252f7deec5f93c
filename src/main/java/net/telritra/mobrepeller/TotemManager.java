/*
 * Keeps a per-world registry of placed totems, saves it to totems.yml in the plugin data folder
 * and manages each totem's hologram. Registration passes through add(), which load() also uses.
 * add() clears stray plugin holograms at the center before spawning a fresh one. Removal goes
 * through removeAt(), either directly or via removeNear() after a nearest-center search.
 * tickDecay() expires totems by age using config values, and radiusFor() maps a tier to its
 * configured range.
 */
package net.telritra.mobrepeller;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class TotemManager {
    private final MobRepellerPlugin plugin;
    /**
     * Totem lists keyed by world UUID, created lazily in add().
     */
    private final Map<UUID, List<Totem>> byWorld = new HashMap<>();
    private final File store;

    public TotemManager(MobRepellerPlugin plugin) {
        this.plugin = plugin;
        this.store = new File(plugin.getDataFolder(), "totems.yml");
    }

    /**
     * Reads "tiers.<material name>" from config with a per-tier fallback. GOLD looks up
     * tiers.GOLD_BLOCK and yields 100 if that key is absent, while CLAY, COAL and HAY fall through
     * to 25.
     */
    public int radiusFor(TotemTier tier) {
        String key = tier.material.name();
        int def = tier == TotemTier.IRON ? 50
                : tier == TotemTier.GOLD ? 100
                : tier == TotemTier.DIAMOND ? 150
                : 25; // Clay / Coal / Hay default
        return plugin.getConfig().getInt("tiers." + key, def);
    }

    public boolean add(Totem t) {
        List<Totem> list = byWorld.computeIfAbsent(t.worldId, k -> new ArrayList<>());
        Totem existing = findExact(list, t.x, t.y, t.z);
        // A totem already at the same exact coordinates keeps its data and only gets its hologram
        // respawned. The new object is discarded and false is returned.
        if (existing != null) {
            World w = Bukkit.getWorld(t.worldId);
            if (w != null) {
                // Sweeping plugin holograms within one block of the center first keeps repeated
                // add() calls, such as a reload, from stacking holograms.
                cleanupHologramsAt(w, existing);
                existing.spawnHologram(w, radiusFor(existing.tier));
            }
            return false; // already registered
        }
        list.add(t);

        // In an unloaded world the totem is still registered, just without a hologram.
        World w = Bukkit.getWorld(t.worldId);
        if (w != null) {
            cleanupHologramsAt(w, t);
            t.spawnHologram(w, radiusFor(t.tier));
        }
        return true;
    }

    /**
     * Matches whole-block coordinates, despawns that totem's hologram, removes it through the
     * iterator and then sweeps any other plugin holograms at its center. Returns false when
     * nothing sits exactly there.
     */
    public boolean removeAt(World w, int cx, int cy, int cz) {
        List<Totem> list = byWorld.get(w.getUID());
        if (list == null || list.isEmpty()) return false;

        Iterator<Totem> it = list.iterator();
        while (it.hasNext()) {
            Totem t = it.next();
            if (t.x == cx && t.y == cy && t.z == cz) {
                t.despawnHologram(w);
                it.remove();
                cleanupHologramsAt(w, t);
                return true;
            }
        }
        return false;
    }

    /** Remove the nearest REGISTERED totem center within maxDist blocks of the given block. */
    public boolean removeNear(World w, int bx, int by, int bz, double maxDist) {
        Totem near = findRegisteredCenterNear(w, bx, by, bz, maxDist);
        if (near == null) return false;
        // The found totem's coordinates are cast to int for removeAt's exact match.
        return removeAt(w, (int)near.x, (int)near.y, (int)near.z);
    }

    public List<Totem> in(World w) {
        // Returns the live internal list, not a copy, or an immutable empty list.
        return byWorld.getOrDefault(w.getUID(), Collections.emptyList());
    }

    public int size() {
        return byWorld.values().stream().mapToInt(List::size).sum();
    }

    public void load() {
        // Without a save file the registry is left as it is. Otherwise it is cleared and rebuilt
        // from keys "<worldUUID>.count" and "<worldUUID>.<index>.x|y|z|tier|placer|placedAt".
        if (!store.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(store);
        byWorld.clear();

        for (String wId : yaml.getKeys(false)) {
            UUID id;
            try { id = UUID.fromString(wId); } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("[TotemManager] Skipping bad world ID in save: " + wId);
                continue;
            }

            int count = yaml.getInt(wId + ".count", 0);
            World w = Bukkit.getWorld(id);

            for (int i = 0; i < count; i++) {
                String base = wId + "." + i + ".";
                double x = yaml.getDouble(base + "x");
                double y = yaml.getDouble(base + "y");
                double z = yaml.getDouble(base + "z");
                String tierName = yaml.getString(base + "tier");

                // Totems in a world that is not loaded now are skipped, so they are absent from
                // memory and from the next save().
                if (w == null || tierName == null) {
                    plugin.getLogger().warning("[TotemManager] Skipping totem (world missing or no tier): " + base);
                    continue;
                }

                TotemTier tier;
                try {
                    tier = TotemTier.valueOf(tierName);
                } catch (IllegalArgumentException ex) {
                    plugin.getLogger().warning("[TotemManager] Unknown tier '" + tierName + "' at " + base);
                    continue;
                }

                UUID placerUUID = null;
                String placerStr = yaml.getString(base + "placer");
                // A missing or malformed placer leaves placerId null, which countByPlayer never
                // matches.
                if (placerStr != null && !placerStr.isEmpty()) {
                    try {
                        placerUUID = UUID.fromString(placerStr);
                    } catch (IllegalArgumentException ignored) {}
                }
                long placedAt = yaml.getLong(base + "placedAt", 0L);

                Totem t = new Totem(w, new Location(w, x, y, z), tier);
                t.placerId = placerUUID;
                // A value of zero, or a missing key, keeps the timestamp the Totem constructor
                // set.
                if (placedAt > 0) t.placedAtMillis = placedAt;
                // add() drops duplicate coordinates and spawns the hologram.
                add(t);
            }
        }
    }

    public void save() {
        YamlConfiguration yaml = new YamlConfiguration();
        byWorld.forEach((wid, list) -> {
            // Indices follow the current list order and the whole file is rewritten, so removed
            // totems vanish from disk.
            yaml.set(wid.toString() + ".count", list.size());
            for (int i = 0; i < list.size(); i++) {
                Totem t = list.get(i);
                String base = wid.toString() + "." + i + ".";
                yaml.set(base + "x", t.x);
                yaml.set(base + "y", t.y);
                yaml.set(base + "z", t.z);
                yaml.set(base + "tier", t.tier.name());
                if (t.placerId != null) yaml.set(base + "placer", t.placerId.toString());
                yaml.set(base + "placedAt", t.placedAtMillis);
            }
        });
        // A failure is only logged; callers are not told.
        try { yaml.save(store); } catch (Exception e) {
            plugin.getLogger().warning("[TotemManager] Save failed: " + e);
        }
    }

    public void despawnAllHolograms() {
        byWorld.forEach((wid, list) -> {
            World w = Bukkit.getWorld(wid);
            // Despawns holograms only; the registry stays, and unloaded worlds are skipped.
            if (w != null) list.forEach(t -> t.despawnHologram(w));
        });
    }

    /* ── Player helpers ────────────────────────────────────────────────────── */

    /** Number of registered totems placed by this player across all worlds. */
    public int countByPlayer(UUID playerId) {
        if (playerId == null) return 0;
        int count = 0;
        for (List<Totem> list : byWorld.values()) {
            for (Totem t : list) {
                if (playerId.equals(t.placerId)) count++;
            }
        }
        return count;
    }

    /* ── Decay tick ────────────────────────────────────────────────────────── */

    /**
     * Expires and removes totems older than decay.hours.
     * No-op when decay.enabled is false.
     */
    public void tickDecay() {
        if (!plugin.getConfig().getBoolean("decay.enabled", false)) return;
        // The age limit is hours × 3,600,000 ms, so the default 48 hours gives 172,800,000 ms
        // since placedAtMillis.
        long decayHours = plugin.getConfig().getLong("decay.hours", 48L);
        String warnMsg = ChatColor.translateAlternateColorCodes('&',
                plugin.getConfig().getString("decay.warn_message",
                        "&e[MobRepeller] A totem has expired and deactivated!"));
        long now = System.currentTimeMillis();

        for (Map.Entry<UUID, List<Totem>> entry : byWorld.entrySet()) {
            List<Totem> list = entry.getValue();
            Iterator<Totem> it = list.iterator();
            while (it.hasNext()) {
                Totem t = it.next();
                if (t.expired) continue;
                if (now - t.placedAtMillis > decayHours * 3_600_000L) {
                    t.expired = true;
                    // Despawn hologram
                    World w = Bukkit.getWorld(entry.getKey());
                    if (w != null) {
                        t.despawnHologram(w);
                        // Message nearby players (within 100 blocks)
                        Location center = new Location(w, t.x + 0.5, t.y + 0.5, t.z + 0.5);
                        for (Player p : w.getPlayers()) {
                            // Players in the same world within 100 blocks of the block center are
                            // told, compared as squared distance against 10,000.
                            if (p.getLocation().distanceSquared(center) < 100.0 * 100.0) {
                                p.sendMessage(warnMsg);
                            }
                        }
                    }
                    // Iterator removal keeps the loop valid; the change reaches disk only on the
                    // next save().
                    it.remove();
                }
            }
        }
    }

    /* ---- internals ---- */

    private Totem findExact(List<Totem> list, double x, double y, double z) {
        for (Totem t : list) if (t.x == x && t.y == y && t.z == z) return t;
        return null;
    }

    private void cleanupHologramsAt(World w, Totem t) {
        Location c = t.center(w);
        // Only entities that Totem.isOurHologram recognizes are removed from the box of half-size
        // one around the center.
        for (Entity e : w.getNearbyEntities(c, 1.0, 1.0, 1.0)) {
            if (Totem.isOurHologram(e)) e.remove();
        }
    }

    /** Return the nearest REGISTERED totem within maxDist (3D, 0.5-based centers). */
    public Totem findRegisteredCenterNear(World w, int bx, int by, int bz, double maxDist) {
        List<Totem> list = byWorld.get(w.getUID());
        if (list == null || list.isEmpty()) return null;

        // The +0.5 offsets cancel, so this is plain squared block distance. A totem at (10,64,10)
        // against block (13,64,14) gives 9 + 16 = 25, which falls inside maxDist 5 because the
        // bound is inclusive. Ties keep the earlier list entry.
        final double max2 = maxDist * maxDist;
        double best2 = Double.MAX_VALUE;
        Totem best = null;

        for (Totem t : list) {
            double dx = (t.x + 0.5) - (bx + 0.5);
            double dy = (t.y + 0.5) - (by + 0.5);
            double dz = (t.z + 0.5) - (bz + 0.5);
            double d2 = dx*dx + dy*dy + dz*dz;
            if (d2 <= max2 && d2 < best2) { best2 = d2; best = t; }
        }
        return best;
    }
}
