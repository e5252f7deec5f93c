/*
 * Classifies an entity as hostile or not, using settings that reload() reads from the plugin
 * config. reload() rebuilds every lookup set and creates one rule for each top-level section that
 * is not reserved. isHostile() then walks a fixed precedence: players, armor stands and non-living
 * entities first, then the whitelist, disabled built-in mod packages, explicit hostile types,
 * forced packages, per-mod rules, tamed and passive-mob protection, the Monster default, and
 * finally the global substring list. Class matching uses the lowercased class name of the
 * server-side handle, reached through a reflective getHandle call.
 */
package net.telritra.mobrepeller;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Ambient;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.WaterMob;

/**
 * Decides whether an entity should be treated as hostile by the repulser.
 * Precedence: whitelist -> per-mod -> vanilla/default -> global substring list.
 * Includes a built-in map of popular mod packages with a config switch to toggle them.
 */
public class HostileMatcher {

    /**
     * Top-level config keys that reload() never treats as per-mod rule sections. Any other
     * top-level section becomes a rule keyed by its lowercased name, so a new top-level config
     * section must be listed here to stay out of the per-mod rules.
     */
    private static final Set<String> RESERVED_TOP = new LinkedHashSet<>(Arrays.asList(
            "debug", "tiers", "repel", "ambient", "hologram", "decay",
            "hostile", "whitelist", "mod_protection",
            // debug keys
            "debug_hostile_log_budget",
            "debug_hostile_entity_cooldown_ticks",
            "debug_hostile_class_cooldown_ticks",
            "debug_hostile_deep_only"
    ));


    // Per-mod toggles: key -> root package
    private static final Map<String, String> MOD_PACKAGE_MAP = new LinkedHashMap<>();
    static {
        // The LinkedHashMap keeps insertion order, so getModPackageMap() lists the built-in keys
        // in this order. Each value is a package that is matched as a substring of the lowercased
        // handle class name once its key is switched off.
        MOD_PACKAGE_MAP.put("twilight_forest",   "twilightforest.entity");
        MOD_PACKAGE_MAP.put("mowzies_mobs",      "com.bobmowzie.mowziesmobs.server.entity");
        MOD_PACKAGE_MAP.put("grimoire_of_gaia",  "gaia.entity");
        MOD_PACKAGE_MAP.put("betweenlands",      "thebetweenlands.common.entity");
        MOD_PACKAGE_MAP.put("advent_of_ascension","net.tslat.aoa3.entity");
        MOD_PACKAGE_MAP.put("ice_and_fire",      "com.github.alexthe666.iceandfire.entity");
        MOD_PACKAGE_MAP.put("alexs_mobs",        "com.github.alexthe666.alexsmobs.entity");
        MOD_PACKAGE_MAP.put("cataclysm",         "com.github.L_Ender.cataclysm.entity");
        MOD_PACKAGE_MAP.put("mutant_monsters",   "com.chumbanotz.mutantbeasts.entity");
        MOD_PACKAGE_MAP.put("born_in_chaos",     "net.darkscorner.bornchaos.entity");
        MOD_PACKAGE_MAP.put("creeper_overhaul",  "tech.thatgravyboat.creeperoverhaul.common.entity");
    }

/**
 * Holds one per-mod section from the config. In ALLOW_LIST mode every entity of the mod is hostile
 * unless its simple class name is on allow. In REPEL_LIST mode only names on repel are hostile,
 * and all others fall through to later checks.
 */
private static final class PerModRule {
    enum Mode { ALLOW_LIST, REPEL_LIST }
    boolean enabled = true;
    Mode mode = Mode.ALLOW_LIST;
    Set<String> allow = new LinkedHashSet<>(); // simple names (lowercase) that are PEACEFUL -> do NOT repel
    Set<String> repel = new LinkedHashSet<>(); // simple names (lowercase) that ARE HOSTILE -> repel
}


    private final MobRepellerPlugin plugin;

    // Core settings
    private boolean defaultMonsters = true;
    /**
     * These substrings are tested last in isHostile, after the Monster default, so they only add
     * hostility to entities that passed every earlier check.
     */
    private Set<String> hostilePkgs = new LinkedHashSet<>();   // global substring list (lowercased)
    private Set<EntityType> hostileTypes = new LinkedHashSet<>();
    /**
     * Lowercased substrings that mark an entity hostile before per-mod rules and before the tamed,
     * animal, ambient and water-mob protections apply.
     */
    private Set<String> forcePkgs = new LinkedHashSet<>();

    // Per-mod rules
    private Map<String, PerModRule> modRules = new LinkedHashMap<>();

    // Mod protection toggles: packages that should short-circuit to "not hostile" when disabled
    private Set<String> disabledPkgs = new LinkedHashSet<>();

    // Whitelist
    private Set<String> whitePkgs = new LinkedHashSet<>();
    private Set<EntityType> whiteTypes = new LinkedHashSet<>();


    public HostileMatcher(MobRepellerPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * The method is final because the constructor calls it. List entries are lowercased and
     * trimmed, and blank ones are dropped, so " Foo " becomes "foo". Most sets are replaced with
     * new ones, while disabledPkgs and modRules are cleared in place.
     */
    public final void reload() {
        FileConfiguration cfg = plugin.getConfig();

        // Mod protection/disable map
        disabledPkgs.clear();
        for (Map.Entry<String, String> e : MOD_PACKAGE_MAP.entrySet()) {
            // A missing mod_protection key counts as enabled, so only keys explicitly set to false
            // add their package to disabledPkgs.
            boolean enabled = cfg.getBoolean("mod_protection." + e.getKey(), true); // default true
            if (!enabled) disabledPkgs.add(e.getValue().toLowerCase(Locale.ROOT));
        }

        // Defaults
        defaultMonsters = cfg.getBoolean("hostile.default_monsters", true);

        // Global hostile lists
        hostilePkgs = cfg.getStringList("hostile.packages").stream()
                .map(s -> s == null ? "" : s.toLowerCase(Locale.ROOT).trim())
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toCollection(LinkedHashSet::new));

            forcePkgs = cfg.getStringList("hostile.force_packages").stream()
                .map(s -> s == null ? "" : s.toLowerCase(Locale.ROOT).trim())
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toCollection(LinkedHashSet::new));

        hostileTypes = parseTypes(cfg.getStringList("hostile.types"));

        // Whitelist lists
        whitePkgs = cfg.getStringList("whitelist.packages").stream()
                .map(s -> s == null ? "" : s.toLowerCase(Locale.ROOT).trim())
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toCollection(LinkedHashSet::new));

        whiteTypes = parseTypes(cfg.getStringList("whitelist.types"));

        // Per-mod rules (supports allow_list / repel_list)
modRules.clear();
// Only top-level keys are scanned. Each unreserved key that is a section, for example one named
// examplemod, becomes a rule matched against class names containing examplemod.
for (String key : cfg.getKeys(false)) {
    if (key == null) continue;
    String base = key.trim();
    if (base.isEmpty()) continue;

    String lower = base.toLowerCase(Locale.ROOT);
    if (RESERVED_TOP.contains(lower)) continue;      // skip config roots
    if (!cfg.isConfigurationSection(base)) continue; // only process real sections

    PerModRule rule = new PerModRule();
    boolean enabled   = cfg.getBoolean(base + ".enabled", true);
    // String.valueOf turns null into the text "null", so any mode other than repel_list, including
    // a misspelled one, selects ALLOW_LIST.
    String  modeStr   = String.valueOf(cfg.getString(base + ".mode", "allow_list")).toLowerCase(Locale.ROOT).trim();
    List<String> allowL = cfg.getStringList(base + ".allow");
    List<String> repelL = cfg.getStringList(base + ".repel");

    rule.enabled = enabled;
    rule.mode    = modeStr.equals("repel_list") ? PerModRule.Mode.REPEL_LIST : PerModRule.Mode.ALLOW_LIST;

    rule.allow = allowL.stream()
            .filter(Objects::nonNull)
            .map(s -> s.toLowerCase(Locale.ROOT).trim())
            .filter(s -> !s.isEmpty())
            .collect(Collectors.toCollection(LinkedHashSet::new));

    rule.repel = repelL.stream()
            .filter(Objects::nonNull)
            .map(s -> s.toLowerCase(Locale.ROOT).trim())
            .filter(s -> !s.isEmpty())
            .collect(Collectors.toCollection(LinkedHashSet::new));

    modRules.put(lower, rule);
}



        if (cfg.getBoolean("debug", false)) {
            plugin.getLogger().info("[HostileMatcher] Reloaded: defaultMonsters=" + defaultMonsters
                    + " hostilePkgs=" + hostilePkgs.size()
                    + " hostileTypes=" + hostileTypes.size()
                    + " whitePkgs=" + whitePkgs.size()
                    + " whiteTypes=" + whiteTypes.size()
                    + " forcePkgs=" + forcePkgs.size()
                    + " modRules=" + modRules.size());
        }
    }

    /**
     * Converts config names to enum constants without regard to case, so " zombie " becomes
     * ZOMBIE. A null list gives an empty set. An unknown name is logged as a warning and skipped
     * instead of aborting the reload.
     */
    private Set<EntityType> parseTypes(List<String> names) {
        Set<EntityType> out = new LinkedHashSet<>();
        if (names == null) return out;
        for (String raw : names) {
            if (raw == null) continue;
            String s = raw.trim().toUpperCase(Locale.ROOT);
            if (s.isEmpty()) continue;
            try {
                out.add(EntityType.valueOf(s));
            } catch (IllegalArgumentException iae) {
                plugin.getLogger().warning("[HostileMatcher] Unknown EntityType in config: " + raw);
            }
        }
        return out;
    }

    // ---- Mod-protection helpers used by commands ----

    /** Exposed for commands/UI to enumerate known mods. */
    public static Map<String, String> getModPackageMap() {
        return Collections.unmodifiableMap(MOD_PACKAGE_MAP);
    }

    /** True if the built-in package filter is enabled for the given mod key. */
    public boolean isModProtectionEnabled(String modKey) {
        // Unknown keys report false. The package is lowercased because disabledPkgs stores
        // lowercased values and some built-in packages contain capitals.
        String pkg = MOD_PACKAGE_MAP.get(modKey);
        if (pkg == null) return false;
        return !disabledPkgs.contains(pkg.toLowerCase(Locale.ROOT));
    }

    /** Persist a mod-protection flag to config and reload matcher state. */
    public void setModProtection(String modKey, boolean enabled) {
        // Unknown keys are ignored and nothing is written. For a known key the value is saved to
        // disk, and reload() refreshes disabledPkgs so the next match sees the change.
        if (!MOD_PACKAGE_MAP.containsKey(modKey)) return;
        plugin.getConfig().set("mod_protection." + modKey, enabled);
        plugin.saveConfig();
        reload();
    }

    // ---- Matching logic ----

    /** Whitelisted mobs are never repelled. */
    public boolean isWhitelisted(Entity e) {
        // Players and armor stands count as whitelisted. Any other non-living entity does not,
        // even if its type or package is listed.
        if (e instanceof Player) return true;
        if (e.getType() == EntityType.ARMOR_STAND) return true;
        if (!(e instanceof LivingEntity)) return false;
        return matchesWhitelistType(e) || matchesWhitelistPackage(e);
    }

    public boolean isHostile(Entity entity) {
        if (entity instanceof Player) return false;
        if (entity.getType() == EntityType.ARMOR_STAND) return false;
        if (!(entity instanceof LivingEntity)) return false;
        if (isWhitelisted(entity)) return false;

        String nms = nmsClassLower(entity);

        // Disabled mod packages short-circuit
        for (String disabled : disabledPkgs) {
            // A switched-off built-in mod package makes its entities non-hostile before any
            // hostile type, forced package or rule is consulted.
            if (nms.contains(disabled)) return false;
        }

        if (matchesHostileType(entity)) return true;     // explicit vanilla types you list
        for (String pkg : forcePkgs) {
            if (nms.contains(pkg)) return true;
        }
        // The first rule in config order whose key occurs in the class name applies. If that rule
        // does not return true, the entity continues to the protections below, so a name on an
        // allow list can still be hostile through the Monster default or the global list.
        PerModRule rule = matchRule(nms);
        if (rule != null && rule.enabled) {
    String simple = simpleNameLower(entity);
    if (rule.mode == PerModRule.Mode.ALLOW_LIST) {
        // Default-hostile policy
        if (!rule.allow.contains(simple)) return true; // not allowed -> repel
    } else {
        // Default-peaceful policy
        if (rule.repel.contains(simple)) return true;  // explicitly hostile -> repel
    }
}

        // Tamed / animals / others protection
        if (entity instanceof Tameable && ((Tameable) entity).isTamed()) return false;
        // Animals, ambient mobs and water mobs are protected only after explicit types, forced
        // packages and per-mod rules have had their chance to return true.
        if (entity instanceof Animals) return false;
        if (entity instanceof Ambient) return false;
        if (entity instanceof WaterMob) return false;

        // Default: all Monster subclasses are hostile
        if (defaultMonsters && entity instanceof Monster) return true;

        // Fallback: global substring list (catches unusual modded subclasses)
        if (matchesHostilePackage(nms)) return true;

        return false;
    }

    // -------- helpers --------
    private boolean matchesWhitelistType(Entity e) { return whiteTypes.contains(e.getType()); }
    private boolean matchesWhitelistPackage(Entity e) {
        String nms = nmsClassLower(e);
        for (String needle : whitePkgs) if (nms.contains(needle)) return true;
        return false;
    }
    private boolean matchesHostileType(Entity e) { return hostileTypes.contains(e.getType()); }
    private boolean matchesHostilePackage(Entity e) { return matchesHostilePackage(nmsClassLower(e)); }
    private boolean matchesHostilePackage(String lowerFqcn) {
        for (String needle : hostilePkgs) if (lowerFqcn.contains(needle)) return true;
        return false;
    }
    /**
     * Iterates in config order and returns the first rule whose lowercased section name is a
     * substring of the class name, or null when none matches.
     */
    private PerModRule matchRule(String classNameLower) {
        for (Map.Entry<String, PerModRule> e : modRules.entrySet()) {
            if (classNameLower.contains(e.getKey())) return e.getValue();
        }
        return null;
    }

    /**
     * Any failure during the reflective call, including a missing getHandle method, falls back to
     * the Bukkit wrapper class name, so a name is always returned.
     */
    private String nmsClassLower(Entity e) {
        try {
            Method m = e.getClass().getMethod("getHandle");
            Object handle = m.invoke(e);
            if (handle != null) return handle.getClass().getName().toLowerCase(Locale.ROOT);
        } catch (Throwable ignored) {}
        return e.getClass().getName().toLowerCase(Locale.ROOT);
    }
    /**
     * Uses the same lookup as nmsClassLower but returns only the lowercased simple name. For
     * example, a handle class com.example.entity.FooBeast yields foobeast, which is the form the
     * per-mod allow and repel lists hold.
     */
    private String simpleNameLower(Entity e) {
    try {
        Method m = e.getClass().getMethod("getHandle");
        Object handle = m.invoke(e);
        if (handle != null) return handle.getClass().getSimpleName().toLowerCase(Locale.ROOT);
    } catch (Throwable ignored) {}
    return e.getClass().getSimpleName().toLowerCase(Locale.ROOT);
}

}
