// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitRunnable;

/** Worlds, plug-in manager, scheduled tasks (run when ticks are advanced) and the console output. */
public class Server {
    private final List<World> worlds = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private final Consumer<String> output;
    private long currentTick;

    public Server(Consumer<String> output) { this.output = output; }

    /** Prints a line on the server console. */
    public void say(String line) { output.accept(line); }

    public World createWorld(String name) { World w = new World(this, name); worlds.add(w); return w; }
    public List<World> getWorlds() { return new ArrayList<>(worlds); }
    public World getWorld(UUID id) {
        for (World w : worlds) if (w.getUID().equals(id)) return w;
        return null;
    }
    public Entity getEntity(UUID id) {
        for (World w : worlds) for (Entity e : w.getEntities()) if (e.getUniqueId().equals(id)) return e;
        return null;
    }
    public PluginManager getPluginManager() { return pluginManager; }
    public String getVersion() { return "stand-in (Bukkit API subset)"; }

    public long getCurrentTick() { return currentTick; }
    public void schedule(BukkitRunnable task) { tasks.add(task); }

    /** Advances the clock one tick at a time, running every task that is due, in the order they were scheduled. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            currentTick++;
            tasks.removeIf(BukkitRunnable::isCancelled);
            for (BukkitRunnable t : new ArrayList<>(tasks)) t.tickIfDue(currentTick);
        }
    }

    /** Drops every task, as a server does when its plug-in is disabled. */
    public void cancelTasks() { tasks.forEach(BukkitRunnable::cancel); tasks.clear(); }
}
