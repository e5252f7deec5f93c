// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and written to YAML by SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

    /** Loads the file; a missing or unreadable file gives an empty configuration, as on a server. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        if (!file.exists()) return c;
        try {
            Object data = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            if (data instanceof Map<?, ?> m) c.root = section(m);
        } catch (Exception e) {
            Logger.getLogger("Server").severe("Cannot load " + file + ": " + e);
        }
        return c;
    }

    /** Section keys are kept as strings, so "0:" and "'0':" are the same path. */
    private static Map<String, Object> section(Map<?, ?> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        m.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> sub ? section(sub) : v));
        return out;
    }

    @Override
    public String saveToString() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(o).dump(root);
    }
}
