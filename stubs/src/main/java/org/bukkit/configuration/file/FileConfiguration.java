// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values in nested sections, reached by dotted paths such as "repel.hard_eject.enabled". */
public abstract class FileConfiguration {
    /**
     * Bukkit's get() also falls back to default values that are set on the configuration, but this
     * stub has none, so any missing path gives null or the getter's default.
     */
    protected Map<String, Object> root = new LinkedHashMap<>();

    public abstract String saveToString();

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    public Object get(String path) {
        Object node = root;
        // An empty path gives null in this stub, unlike Bukkit, which returns the section itself.
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(part);
        }
        return node;
    }

    /** Sets the value, creating the sections on the way; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = node.get(parts[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new LinkedHashMap<String, Object>();
                node.put(parts[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) node.remove(parts[parts.length - 1]); else node.put(parts[parts.length - 1], value);
    }

    public boolean isConfigurationSection(String path) { return get(path) instanceof Map; }

    /** The keys of the top level; with deep, also the paths of every value below them. */
    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        collect(root, "", deep, out);
        return out;
    }
    @SuppressWarnings("unchecked")
    private static void collect(Map<String, Object> node, String prefix, boolean deep, Set<String> out) {
        node.forEach((k, v) -> {
            out.add(prefix + k);
            if (deep && v instanceof Map) collect((Map<String, Object>) v, prefix + k + ".", true, out);
        });
    }

    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { Object o = get(path); return o != null ? o.toString() : def; }
    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path) { return getLong(path, 0L); }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path) { return getDouble(path, 0.0); }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    /** The list's entries as strings; empty when the path holds no list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Every non-null entry is turned into a string here, where Bukkit keeps only strings and
        // primitive wrappers and skips nested lists and maps.
        if (get(path) instanceof List<?> l) for (Object o : l) if (o != null) out.add(o.toString());
        return out;
    }
}
