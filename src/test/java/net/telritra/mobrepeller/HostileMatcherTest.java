/*
 * Checks the order in which the hostile matcher's rules decide, calling it directly on single
 * entities rather than through spawns. Each test writes config.yml and reloads so the matcher
 * reads the new lists. Entities are either plain ones of a vanilla type or the mod mobs in
 * twilightforest.entity, whose class names place them in that mod's package.
 */
package net.telritra.mobrepeller;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

import standin.StandInEntity;
import twilightforest.entity.Mobs;

/** The order in which the hostile rules decide. */
class HostileMatcherTest extends ConsoleTest {

    /**
     * Reaches the matcher through the running plugin, so it reflects the last reload.
     */
    private boolean hostile(Entity e) { return ((MobRepellerPlugin) c.plugin).hostile().isHostile(e); }
    private Location at() { return new Location(c.world, 0, 65, 0); }
    /**
     * A plain entity of the given type at 0,65,0, outside any mod package.
     */
    private Entity of(EntityType t) { return StandInEntity.of(t, at()); }

    @Test
    void whitelistAndModProtectionComeFirst() throws Exception {
        config("whitelist.types", List.of("SKELETON"));
        config("whitelist.packages", List.of("mobs$naga"));
        config("hostile.types", List.of("ZOMBIE", "VILLAGER"));
        config("mod_protection.twilight_forest", false);
        cmd("console", "reload");
        // The skeleton is whitelisted by type, so it is not hostile.
        assertFalse(hostile(of(EntityType.SKELETON)));
        assertTrue(((MobRepellerPlugin) c.plugin).hostile().isWhitelisted(new Mobs.Naga(at())));
        // Naga is a Monster, yet the whitelist entry matching its class wins.
        assertFalse(hostile(new Mobs.Naga(at())));
        // A listed type stays peaceful in a mod whose protection is off.
        assertFalse(hostile(new Mobs.Wraith(at())));
        // The same VILLAGER type outside the mod package is hostile through hostile.types, so the
        // mod protection alone decided for Wraith.
        assertTrue(hostile(of(EntityType.VILLAGER)));
    }

    @Test
    void listedTypesAndForcePackagesBeatAnimalProtection() throws Exception {
        config("hostile.types", List.of("COW"));
        config("hostile.force_packages", List.of("standinentity$pet"));
        cmd("console", "reload");
        // Listing COW in hostile.types makes a cow hostile despite animal protection.
        assertTrue(hostile(of(EntityType.COW)));
        assertTrue(hostile(of(EntityType.WOLF)));
        // The wolf is hostile through the force package entry, which matches its class; the pig's
        // class does not match, so it stays protected.
        assertFalse(hostile(of(EntityType.PIG)));
    }

    @Test
    void perModAllowAndRepelLists() throws Exception {
        config("twilightforest.allow", List.of("deer"));
        cmd("console", "reload");
        // With the mod's allow list naming deer, the deer is spared and Wraith, though no Monster,
        // is repelled.
        assertTrue(hostile(new Mobs.Wraith(at())));
        assertFalse(hostile(new Mobs.Deer(at())));
        config("twilightforest.mode", "repel_list");
        config("twilightforest.repel", List.of("deer"));
        cmd("console", "reload");
        // In repel_list mode only the listed deer is repelled and Wraith is spared.
        assertTrue(hostile(new Mobs.Deer(at())));
        assertFalse(hostile(new Mobs.Wraith(at())));
        config("twilightforest.enabled", false);
        cmd("console", "reload");
        // With the mod rule disabled the deer is no longer hostile.
        assertFalse(hostile(new Mobs.Deer(at())));
    }

    @Test
    void protectionsThenDefaultMonstersThenPackages() throws Exception {
        assertTrue(hostile(of(EntityType.ZOMBIE)));
        // By default a zombie counts as a monster and a villager does not.
        assertFalse(hostile(of(EntityType.VILLAGER)));
        config("hostile.packages", List.of("standinentity$"));
        config("hostile.default_monsters", false);
        cmd("console", "reload");
        // With default monsters off and a package entry that matches the villager's class, bat,
        // squid and cow stay peaceful because the protections decide before the packages.
        assertFalse(hostile(of(EntityType.BAT)));
        assertFalse(hostile(of(EntityType.SQUID)));
        assertFalse(hostile(of(EntityType.COW)));
        assertTrue(hostile(of(EntityType.VILLAGER)));
        config("hostile.packages", List.of("standinentity$living"));
        cmd("console", "reload");
        // Narrowed to "standinentity$living", the entry no longer matches the zombie, and with
        // default monsters off nothing else makes it hostile.
        assertFalse(hostile(of(EntityType.ZOMBIE)));
    }

    @Test
    void shippedTopLevelSectionsAreNoModRules() throws Exception {
        config("debug", true);
        // The debug line after reload counts mod rules; the config as shipped yields none.
        assertTrue(cmd("console", "reload").contains("modRules=0"));
    }
}
