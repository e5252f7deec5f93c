/*
 * Serves as the plugin entry point. It writes the default config, builds the totem manager, the
 * tips and a single hostile matcher, registers listeners and the command, and schedules the repel,
 * ambient, decay and autosave timers. On shutdown it saves totems and tips and removes holograms.
 */
package net.telritra.mobrepeller;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class MobRepellerPlugin extends JavaPlugin {

    private TotemManager totems;
    private TutorialTips tips;
    private BuildBreakListener buildListener;

    private HostileMatcher hostile;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        // Pass hologram vertical offset to Totem
        double off = getConfig().getDouble("hologram.y_offset", 0.60);
        // The offset is applied before the totem manager is created and loads its totems.
        Totem.setHologramOffset(off);
        if (getConfig().getBoolean("debug", false)) {
            getLogger().info("[MobRepeller] Hologram Y offset set to " + off);
        }

        totems = new TotemManager(this);
        tips   = new TutorialTips(this, totems);
        totems.load();

        // One matcher instance is shared by the spawn listener and the repel task, so a reload
        // through setModProtection reaches both.
        hostile = new HostileMatcher(this);

        // listeners
        buildListener = new BuildBreakListener(this, totems, tips);
        Bukkit.getPluginManager().registerEvents(buildListener, this);
        Bukkit.getPluginManager().registerEvents(new SpawnListener(totems, hostile), this);
        Bukkit.getPluginManager().registerEvents(new TutorialJoinListener(tips), this);

        // repel task
        int repelEvery = getConfig().getInt("repel.tick_interval", 10);
        int fxEvery    = getConfig().getInt("ambient.tick_interval", 40);
        // Timers count in ticks. The first push runs after 20 ticks, one second at the normal 20
        // ticks per second, and then every repel.tick_interval ticks. The interval is read only
        // once, at enable.
        new RepelTask(this, totems, hostile).runTaskTimer(this, 20L, repelEvery);

        // ambient FX
        if (getConfig().getBoolean("ambient.enabled", true)) {
            new AmbientFxTask(this, totems).runTaskTimer(this, 40L, fxEvery);
        }

        // decay tick (if enabled)
        if (getConfig().getBoolean("decay.enabled", false)) {
            // 20L * 60 is 1200 ticks, so decay runs once a minute.
            new BukkitRunnable() {
                @Override public void run() { totems.tickDecay(); }
            }.runTaskTimer(this, 20L * 60, 20L * 60);
        }

        // periodic save
        new BukkitRunnable() {
            // Autosaves every 6000 ticks, which is five minutes at 20 ticks per second.
            @Override public void run() { totems.save(); }
        }.runTaskTimer(this, 20L * 60 * 5, 20L * 60 * 5);

        // command
        if (getCommand("mobrepeller") != null) {
    RepellerCommand exec = new RepellerCommand(totems, buildListener, this);
    getCommand("mobrepeller").setExecutor(exec);
    getCommand("mobrepeller").setTabCompleter(exec);
            getLogger().info("Command /mobrepeller registered. Manager@" + System.identityHashCode(totems));
        }

        getLogger().info("MobRepeller enabled with " + totems.size() + " totems");
    }

    @Override
    public void onDisable() {
        totems.save();
        totems.despawnAllHolograms();
        if (tips != null) tips.save();
    }

    public HostileMatcher hostile() { return hostile; }

}
