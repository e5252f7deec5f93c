// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What plugin.yml declares: name, version, main class and commands. */
public class PluginDescriptionFile {
    private final Map<String, Object> yml;

    public PluginDescriptionFile(InputStream in) { this.yml = new Yaml().load(in); }

    public String getName() { return String.valueOf(yml.get("name")); }
    public String getVersion() { return String.valueOf(yml.get("version")); }
    public String getMain() { return String.valueOf(yml.get("main")); }
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object c = yml.get("commands");
        return c instanceof Map ? (Map<String, Map<String, Object>>) c : Map.of();
    }
}
