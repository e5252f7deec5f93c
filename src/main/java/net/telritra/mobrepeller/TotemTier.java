package net.telritra.mobrepeller;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;

/**
 * Each core material maps to exactly one tier. If two constants shared a material, the later one
 * would win the lookup.
 */
public enum TotemTier {
    CLAY(Material.CLAY, "Clay Totem"),
    COAL(Material.COAL_BLOCK, "Coal Totem"),
    HAY(Material.HAY_BLOCK, "Hay Totem"),
    IRON(Material.IRON_BLOCK, "Iron Totem"),
    GOLD(Material.GOLD_BLOCK, "Gold Totem"),
    DIAMOND(Material.DIAMOND_BLOCK, "Diamond Totem");

    public final Material material;
    public final String label;

    private static final Map<Material, TotemTier> BY_MATERIAL;
    static {
        // Built in the static block because enum constants exist only after their own
        // initialisation.
        EnumMap<Material, TotemTier> map = new EnumMap<>(Material.class);
        for (TotemTier t : values()) map.put(t.material, t);
        BY_MATERIAL = Collections.unmodifiableMap(map);
    }

    TotemTier(Material m, String label) {
        this.material = m;
        this.label = label;
    }

    /** Returns the tier for a material, or null if not supported. */
    public static TotemTier from(Material m) {
        return BY_MATERIAL.get(m);
    }

    /** True if the given material is a supported totem core block. */
    public static boolean isCore(Material m) {
        return BY_MATERIAL.containsKey(m);
    }
}
