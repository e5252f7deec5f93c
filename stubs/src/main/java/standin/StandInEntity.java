// Stand-in for the Bukkit server's entities (not the real server): state only, no physics or AI.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.entity.Ambient;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.WaterMob;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

/** An entity's location, velocity, name and tags; the subclasses give each kind its Bukkit type. */
public class StandInEntity implements Entity {
    private final EntityType type;
    private final UUID id;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private String customName;
    private boolean nameVisible, gravity = true;
    private final Set<String> tags = new LinkedHashSet<>();

    public StandInEntity(EntityType type, Location location) { this(type, location, UUID.randomUUID()); }
    protected StandInEntity(EntityType type, Location location, UUID id) { this.type = type; this.location = location.clone(); this.id = id; }

    /** A new entity of the Bukkit kind that the type has on a server. */
    public static StandInEntity of(EntityType type, Location loc) {
        // Only the listed types can be created and any other type throws, unlike a server, which
        // can spawn many more kinds.
        return switch (type) {
            case ZOMBIE, SKELETON, CREEPER, SPIDER -> new Hostile(type, loc);
            case COW, PIG, SHEEP -> new Animal(type, loc);
            case WOLF, CAT -> new Pet(type, loc);
            case BAT -> new Flyer(type, loc);
            case SQUID -> new Swimmer(type, loc);
            case VILLAGER -> new Living(type, loc);
            case ARMOR_STAND -> new Stand(loc);
            default -> throw new IllegalArgumentException("cannot spawn " + type);
        };
    }

    @Override public EntityType getType() { return type; }
    @Override public UUID getUniqueId() { return id; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location.clone(); }
    /**
     * This always succeeds and fires no teleport event, unlike a server, where a teleport can fail
     * or be cancelled.
     */
    @Override public boolean teleport(Location to) { location = to.clone(); return true; }
    @Override public Vector getVelocity() { return new Vector(velocity.getX(), velocity.getY(), velocity.getZ()); }
    @Override public void setVelocity(Vector v) { velocity = new Vector(v.getX(), v.getY(), v.getZ()); }
    @Override public void remove() { getWorld().removeEntity(this); }
    @Override public String getCustomName() { return customName; }
    @Override public void setCustomName(String name) { customName = name; }
    @Override public boolean isCustomNameVisible() { return nameVisible; }
    @Override public void setCustomNameVisible(boolean visible) { nameVisible = visible; }
    @Override public void setGravity(boolean gravity) { this.gravity = gravity; }
    @Override public Set<String> getScoreboardTags() { return tags; }
    @Override public boolean addScoreboardTag(String tag) { return tags.add(tag); }

    @Override public String toString() {
        return type + " " + location + " v=" + velocity + (customName == null ? "" : " name=" + ChatColor.stripColor(customName));
    }

    /** A living entity with no kind of its own, such as a villager. */
    public static class Living extends StandInEntity implements LivingEntity {
        public final List<PotionEffect> effects = new ArrayList<>();
        private boolean collidable = true;
        public Living(EntityType type, Location loc) { super(type, loc); }
        Living(EntityType type, Location loc, UUID id) { super(type, loc, id); }
        /**
         * Each effect is appended to the list, so the same type can appear twice, unlike a server,
         * which keeps one effect per type.
         */
        @Override public boolean addPotionEffect(PotionEffect effect) { return effects.add(effect); }
        @Override public void setCollidable(boolean collidable) { this.collidable = collidable; }
    }

    public static class Hostile extends Living implements Monster {
        public Hostile(EntityType type, Location loc) { super(type, loc); }
    }
    public static class Animal extends Living implements org.bukkit.entity.Animals {
        public Animal(EntityType type, Location loc) { super(type, loc); }
    }
    public static class Pet extends Animal implements Tameable {
        public boolean tamed;
        public Pet(EntityType type, Location loc) { super(type, loc); }
        @Override public boolean isTamed() { return tamed; }
    }
    public static class Flyer extends Living implements Ambient {
        public Flyer(EntityType type, Location loc) { super(type, loc); }
    }
    public static class Swimmer extends Living implements WaterMob {
        public Swimmer(EntityType type, Location loc) { super(type, loc); }
    }

    public static class Stand extends Living implements ArmorStand {
        private boolean small, marker, visible = true;
        public Stand(Location loc) { super(EntityType.ARMOR_STAND, loc); }
        @Override public void setSmall(boolean small) { this.small = small; }
        @Override public boolean isMarker() { return marker; }
        @Override public void setMarker(boolean marker) { this.marker = marker; }
        @Override public boolean isVisible() { return visible; }
        @Override public void setVisible(boolean visible) { this.visible = visible; }
    }

    /** A dropped item lying in the world. */
    public static class Drop extends StandInEntity {
        public final ItemStack item;
        public Drop(Location loc, ItemStack item) { super(EntityType.DROPPED_ITEM, loc); this.item = item; }
        @Override public String toString() { return super.toString() + " item=" + item; }
    }

    /** A player: what it is told goes to the server console; its UUID comes from its name, as offline. */
    public static class Human extends Living implements Player {
        public final String name;
        private final PlayerInventory inventory = new PlayerInventory();
        /** The block that getTargetBlock returns, set by the console's look line. */
        public Block target;

        public Human(String name, Location loc) {
            super(EntityType.PLAYER, loc, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
            this.name = name;
        }

        @Override public void sendMessage(String message) { getServer().say("[" + name + "] " + ChatColor.stripColor(message)); }
        @Override public Server getServer() { return getWorld().getServer(); }
        @Override public PlayerInventory getInventory() { return inventory; }
        /**
         * Both arguments are ignored and no line of sight is traced, unlike a server; the result
         * is the look target, or else the block holding the player's own location.
         */
        @Override public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
            Location l = getLocation();
            return target != null ? target : getWorld().getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ());
        }
        /**
         * The sound is not played to any client; it is only recorded as a line in the world's
         * effects list.
         */
        @Override public void playSound(Location loc, Sound sound, float volume, float pitch) {
            getWorld().effects.add("sound " + sound + " for " + name);
        }
        @Override public String toString() { return super.toString() + " " + name; }
    }
}
