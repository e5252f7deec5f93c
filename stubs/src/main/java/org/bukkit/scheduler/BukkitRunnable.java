// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/** A task the server runs after delay ticks, then every period ticks, until it is cancelled. */
public abstract class BukkitRunnable implements Runnable {
    private long next, period;
    private boolean cancelled;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.next = plugin.getServer().getCurrentTick() + Math.max(1, delay);
        this.period = Math.max(1, period);
        plugin.getServer().schedule(this);
    }

    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }

    /** Called by the server on every tick. */
    public void tickIfDue(long tick) {
        if (cancelled || tick < next) return;
        next += period;
        run();
    }
}
