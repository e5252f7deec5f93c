// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import standin.StandInEntity;

/** Blocks by position (AIR where none was set), entities, and the particles and sounds played. */
public class World {
    private final Server server;
    private final String name;
    private final UUID uid;
    private final Map<String, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    /** Particles and sounds since the console last read them. */
    public final List<String> effects = new ArrayList<>();

    World(Server server, String name) {
        this.server = server;
        this.name = name;
        // Derived from the name, so data saved under this UID loads back after a restart.
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Server getServer() { return server; }
    public String getName() { return name; }
    public UUID getUID() { return uid; }

    /** The lowest block height, the overworld's floor. */
    public int getMinHeight() { return -64; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Material getType(int x, int y, int z) { return blocks.getOrDefault(x + "," + y + "," + z, Material.AIR); }
    public void setType(int x, int y, int z, Material m) {
        if (m == Material.AIR) blocks.remove(x + "," + y + "," + z); else blocks.put(x + "," + y + "," + z, m);
    }

    public <E extends Entity> E addEntity(E e) { entities.add(e); return e; }
    public void removeEntity(Entity e) { entities.remove(e); }
    public Entity spawnEntity(Location loc, EntityType type) { return addEntity(StandInEntity.of(type, loc)); }
    public List<Entity> getEntities() { return new ArrayList<>(entities); }
    public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof LivingEntity le) out.add(le);
        return out;
    }
    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }
    /** Entities inside the box reaching dx, dy and dz from the location, edges included. */
    public List<Entity> getNearbyEntities(Location c, double dx, double dy, double dz) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - c.getX()) <= dx && Math.abs(l.getY() - c.getY()) <= dy
                    && Math.abs(l.getZ() - c.getZ()) <= dz) out.add(e);
        }
        return out;
    }

    public Entity dropItemNaturally(Location loc, ItemStack item) { return addEntity(new StandInEntity.Drop(loc, item)); }

    public void playSound(Location loc, Sound sound, float volume, float pitch) {
        effects.add("sound " + sound + " at " + loc);
    }
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data) {
        effects.add("particle " + particle + " x" + count + " at " + new Location(this, x, y, z) + " " + data);
    }
}
