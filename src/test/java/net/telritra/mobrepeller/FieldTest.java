/*
 * Checks what a registered totem does inside its radius: cancelling hostile spawns by reason and
 * type, pushing hostiles, ejecting those that linger, and drawing ambient particles over it.
 * Totems are built by placement so they are registered; spawns and ticks are driven through the
 * console, and config changes are applied by a reload or a restart.
 */
package net.telritra.mobrepeller;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** What a totem does to its field: spawn blocking, repel, ambient particles. */
class FieldTest extends ConsoleTest {

    @Test
    void naturalHostileSpawnsInsideTheRadiusAreCancelled() throws Exception {
        build(10, 65, 10, "IRON_BLOCK");
        for (String reason : List.of("NATURAL", "CHUNK_GEN", "REINFORCEMENTS", "NETHER_PORTAL", "PATROL")) {
            // Each of these spawn reasons is blocked for a zombie about 10 blocks from the center
            // on X and Z.
            assertTrue(c.run("spawn ZOMBIE 20 65 20 " + reason).contains("spawn cancelled"), reason);
        }
        // The edge counts, at any height; only X and Z are measured from the block's middle.
        assertTrue(c.run("spawn ZOMBIE 60.5 90 10.5").contains("spawn cancelled"));
        // 60.6 lies 50.1 from the center's 10.5, just past the iron radius of 50.
        assertTrue(c.run("spawn ZOMBIE 60.6 65 10.5").contains("spawned ZOMBIE"));
        // A spawner spawn is not cancelled even inside the radius.
        assertTrue(c.run("spawn ZOMBIE 20 65 20 SPAWNER").contains("spawned ZOMBIE"));
        // A cow is not hostile, so its spawn goes through.
        assertTrue(c.run("spawn COW 20 65 20").contains("spawned COW"));
        config("whitelist.types", List.of("SKELETON"));
        cmd("console", "reload");
        // Once whitelisted by type, a skeleton spawns inside the radius.
        assertTrue(c.run("spawn SKELETON 20 65 20").contains("spawned SKELETON"));
    }

    @Test
    void everyTotemPushesTheHostilesInItsField() {
        build(10, 65, 10, "CLAY");
        // The totem at 200 shows that pushing is not limited to the first registered totem, which
        // lies far from the zombie.
        build(200, 65, 10, "CLAY");
        c.run("spawn ZOMBIE 205.5 65 10.5 COMMAND");
        c.run("spawn COW 205.5 65 10.5 COMMAND");
        c.run("tick 30");
        // Two runs of strength 0.25, straight away from the second totem's center at 200.5,10.5.
        String out = c.run("entities");
        assertTrue(out.contains("ZOMBIE 205.50,65.00,10.50 v=(0.500,0.075,0.000)"), out);
        // The cow is not hostile and gets no velocity.
        assertTrue(out.contains("COW 205.50,65.00,10.50 v=(0.000,0.000,0.000)"));
    }

    @Test
    void hardEjectTeleportsLingerersBeyondTheEdge() throws Exception {
        config("repel.hard_eject.enabled", true);
        config("repel.hard_eject.linger_ticks", 2);
        cmd("console", "reload");
        build(10, 65, 10, "CLAY");
        build(200, 65, 10, "CLAY");
        c.run("spawn ZOMBIE 205.5 65 10.5 COMMAND");
        c.run("tick 20");
        // After 20 ticks the zombie has lingered but has not been moved yet.
        assertTrue(c.run("entities").contains("ZOMBIE 205.50,65.00,10.50"));
        // By 10 ticks later it has been teleported out.
        c.run("tick 10");
        // radius 25 + extra_margin 1 from the center, on the side the zombie stood.
        assertTrue(c.run("entities").contains("ZOMBIE 226.50,65.00,10.50"));
    }

    @Test
    void ambientParticlesShowAtEachTotemWhileEnabled() throws Exception {
        build(10, 65, 10, "IRON_BLOCK");
        c.run("tick 40");
        // The ambient particles appear one block above the center's middle, 6 at a time.
        assertTrue(c.run("fx").contains("particle DUST_COLOR_TRANSITION x6 at 10.50,66.00,10.50 #50B4FF->#2850B4 size 1.2"));
        c.run("break Alex 9 65 10");
        c.run("tick 40");
        // Breaking an arm unregisters the totem, and its particles stop with it.
        assertFalse(c.run("fx").contains("particle"));
        config("ambient.enabled", false);
        restart();
        build(10, 65, 10, "IRON_BLOCK");
        c.run("tick 80");
        // After a restart with ambient.enabled false, a new totem draws no particles in 80 ticks.
        assertFalse(c.run("fx").contains("particle"));
    }
}
