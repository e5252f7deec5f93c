// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plug-in's base class: data folder, config.yml, logger and the commands from plugin.yml. */
public abstract class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** Called by the server that loads the plug-in, before onEnable. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        String name = description.getName();
        logger = new Logger(name, null) {};
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { server.say("[" + r.getLevel() + "] [" + name + "] " + r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        description.getCommands().forEach((cmd, props) ->
                commands.put(cmd, new PluginCommand(cmd, props == null ? null : (String) props.get("usage"))));
    }

    public void onEnable() {}
    public void onDisable() {}

    public Server getServer() { return server; }
    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String name) { return commands.get(name); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }
    /**
     * Bukkit also sets the config.yml bundled in the plug-in as defaults here, so missing keys
     * read the bundled value; this stub sets no defaults.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(configFile()); }
    public void saveConfig() {
        try { getConfig().save(configFile()); } catch (IOException e) { logger.severe("Could not save config.yml: " + e); }
    }

    /** Writes the config.yml bundled with the plug-in into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File f = configFile();
        if (f.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (in == null) throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, f.toPath());
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    private File configFile() { return new File(dataFolder, "config.yml"); }
}
