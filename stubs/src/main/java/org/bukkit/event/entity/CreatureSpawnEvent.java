// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event implements Cancellable {
    /**
     * This enum holds only some of Bukkit's spawn reasons; the real one has many more.
     */
    public enum SpawnReason { NATURAL, CHUNK_GEN, REINFORCEMENTS, NETHER_PORTAL, PATROL, SPAWNER, SPAWNER_EGG, COMMAND, CUSTOM, DEFAULT }

    private final LivingEntity entity;
    private final SpawnReason reason;
    private boolean cancelled;

    public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason) { this.entity = entity; this.reason = reason; }

    public LivingEntity getEntity() { return entity; }
    public Location getLocation() { return entity.getLocation(); }
    public SpawnReason getSpawnReason() { return reason; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
