/*
 * Builds crosses with place and set lines, then checks which ones register, what the player is
 * told, and that breaking an arm removes the totem. Placement goes through BuildBreakListener, so
 * these tests follow its rule that only a strict cross whose center is placed last counts.
 */
package net.telritra.mobrepeller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Building and breaking a totem, and the cross rules that register and rescan share. */
class TotemBuildTest extends ConsoleTest {

    @Test
    void placingTheCenterLastRegistersATotem() throws Exception {
        assertTrue(build(10, 65, 10, "IRON_BLOCK").contains("[Alex] [MobRepeller] Iron Totem registered (50m)."));
        // Five core blocks are placed, yet each tutorial tip appears once.
        assertEquals(1, count(c.output(), "[Alex] [MobRepeller] Build a Totem:"));
        assertEquals(1, count(c.output(), "[Alex] Range for this tier: 50m"));
        assertEquals(1, count(c.run("entities"), "name=Iron Totem (50m)"));
        cmd("console", "save");
        // The placing player's UUID is saved as placer.
        assertTrue(Files.readString(data("totems.yml").toPath()).contains("placer: " + c.player("Alex").getUniqueId()));
    }

    @Test
    void onlyAStrictCrossWithItsCenterPlacedLastRegisters() {
        // An arm of another material.
        cross("set", 30, 65, 30, "IRON_BLOCK");
        c.run("set 30 65 31 GOLD_BLOCK");
        // The place event on the center fails the check because its south arm is gold.
        assertFalse(c.run("place Alex 30 65 30 IRON_BLOCK").contains("registered"));
        // No solid block above: a torch.
        cross("set", 50, 65, 50, "CLAY");
        c.run("set 50 66 50 TORCH");
        // A torch is not solid, so the block above fails the check.
        assertFalse(c.run("place Alex 50 65 50 CLAY").contains("registered"));
        // An arm placed last.
        cross("set", 70, 65, 70, "CLAY");
        // The check runs on the arm as if it were a center, and its own neighbours form no cross,
        // so nothing registers although the blocks now make a full cross.
        assertFalse(c.run("place Alex 71 65 70 CLAY").contains("registered"));
        assertTrue(cmd("console", "count").contains("Totems (all worlds): 0"));
    }

    @Test
    void breakingACoreBlockOfTheCrossRemovesTheTotem() {
        build(10, 65, 10, "IRON_BLOCK");
        // The stone above is no core block, so breaking it leaves the totem.
        assertFalse(c.run("break Alex 10 66 10").contains("Totem removed"));
        assertTrue(c.run("break Alex 9 65 10").contains("[Alex] [MobRepeller] Totem removed."));
        // The hologram goes with the totem.
        assertFalse(c.run("entities").contains("ARMOR_STAND"));
        assertTrue(cmd("console", "count").contains("Totems (all worlds): 0"));
    }
}
