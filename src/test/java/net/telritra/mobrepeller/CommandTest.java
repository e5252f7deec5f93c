/*
 * Drives the /mobrepeller command through the test console, each test starting a fresh server from
 * ConsoleTest and checking the printed replies, the entity and effect dumps, and the data files.
 * Totems come either from build, which places the cross and so registers it through the place
 * listener, or from cross with set lines, which leaves the blocks unregistered so that register
 * and rescan have something to find. Commands run as "console" or as the player, whose position
 * and view are set with tp and look before any command that works from a position.
 */
package net.telritra.mobrepeller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

/** /mobrepeller and its subcommands. */
class CommandTest extends ConsoleTest {

    @Test
    void ping() {
        assertEquals("[console] MobRepeller is active.\n", cmd("console", "ping"));
    }

    /**
     * The new values reach the plugin only through the reload below.
     */
    @Test
    void reloadRereadsTheConfigAndRespawnsHolograms() throws Exception {
        build(10, 65, 10, "IRON_BLOCK");
        config("tiers.IRON_BLOCK", 60);
        config("hologram.y_offset", 2.0);
        // The hologram is expected at the block middle in X and Z and at 65 + the new y_offset 2.0
        // = 67.00, named with the new 60m radius. Only one stand remains, so reload replaces the
        // old hologram rather than adding a second.
        assertTrue(cmd("console", "reload").contains("Config reloaded. Debug=false, updated 1 hologram(s)."));
        String out = c.run("entities");
        assertEquals(1, count(out, "ARMOR_STAND"));
        assertTrue(out.contains("ARMOR_STAND 10.50,67.00,10.50 v=(0.000,0.000,0.000) name=Iron Totem (60m)"));
    }

    @Test
    void countWithOrWithoutTheWord() {
        build(10, 65, 10, "IRON_BLOCK");
        assertEquals("[console] Totems (all worlds): 1\n", cmd("console", "count"));
        // The bare command with no subcommand prints the same count as "count".
        assertEquals("[console] Totems (all worlds): 1\n", c.run("cmd console mobrepeller"));
    }

    @Test
    void listShowsTheTotemsOfThePlayersWorld() {
        build(10, 65, 10, "GOLD_BLOCK");
        // Gold's default radius shows as r=100; list needs a player because it reports that
        // player's world.
        assertEquals("[Alex] Totems in world: 1\n[Alex]  - Gold Totem @ 10,65,10 r=100\n", cmd("Alex", "list"));
    }

    @Test
    void positionCommandsArePlayerOnly() {
        for (String s : List.of("list", "register", "remove", "removehere", "cleanup", "cleanupall", "nukeholo", "refreshholo", "rescan", "show")) {
            // The subcommand is passed as the assertion message, so a failure names which one let
            // the console through.
            assertEquals("[console] Player only.\n", cmd("console", s), s);
        }
    }

    @Test
    void registerAndRemoveFindTheCrossNearTheTarget() {
        c.run("look Alex 40 65 40");
        // Aiming at empty ground at 40,65,40 gives both not-found replies before any cross exists.
        assertTrue(cmd("Alex", "register").contains("No valid cross found near target."));
        assertTrue(cmd("Alex", "remove").contains("No totem center detected near there."));
        // The cross is built with set lines, so no place event registers it and register has to
        // find it itself.
        cross("set", 10, 65, 10, "IRON_BLOCK");
        c.run("look Alex 9 65 10");
        // Aiming at the west arm 9,65,10 still finds the center one block away, because the search
        // covers 2 blocks around the target.
        assertTrue(cmd("Alex", "register").contains("Registered 1 totem."));
        assertTrue(cmd("Alex", "list").contains("Iron Totem @ 10,65,10"));
        c.run("look Alex 11 65 10");
        // Removal works from the opposite arm too, and the anvil sound plays at the center block's
        // middle.
        assertTrue(cmd("Alex", "remove").contains("[MobRepeller] Totem removed."));
        assertTrue(c.run("fx").contains("sound BLOCK_ANVIL_BREAK at 10.50,65.50,10.50"));
        // The blocks still stand, so the center is found again, but with nothing registered there
        // the reply says nothing was removed.
        assertTrue(cmd("Alex", "remove").contains("Totem center found, but nothing was removed (already gone?)."));
    }

    @Test
    void saveWritesTheTotemsFile() throws Exception {
        build(10, 65, 10, "IRON_BLOCK");
        assertEquals("[console] [MobRepeller] Totems saved.\n", cmd("console", "save"));
        // The tier is saved by its short name IRON, not by the block name IRON_BLOCK.
        assertTrue(Files.readString(data("totems.yml").toPath()).contains("tier: IRON"));
    }

    @Test
    void removehereRemovesTheNearestHologramAndItsTotem() {
        build(10, 65, 10, "IRON_BLOCK");
        build(20, 65, 10, "CLAY");
        c.run("tp Alex 19 65 10");
        // At x 19 the clay hologram at 20.5 is 1.5 blocks away and the iron one at 10.5 is 8.5, so
        // the clay hologram and its totem go.
        assertTrue(cmd("Alex", "removehere").contains("Removed hologram + its totem (FX stopped)."));
        assertEquals("[Alex] Totems in world: 1\n[Alex]  - Iron Totem @ 10,65,10 r=50\n", cmd("Alex", "list"));
        c.run("tp Alex 100 65 100");
        // With no hologram near 100,65,100 nothing is removed.
        assertTrue(cmd("Alex", "removehere").contains("No MobRepeller hologram nearby."));
    }

    @Test
    void cleanupRemovesHologramsWithin24Only() {
        build(10, 65, 10, "IRON_BLOCK");
        build(100, 65, 10, "IRON_BLOCK");
        // The player stands near the origin: the hologram at 10.5 lies within 24 blocks and goes,
        // the one at 100.5 stays.
        assertTrue(cmd("Alex", "cleanup").contains("Removed 1 hologram(s) nearby."));
        assertEquals(1, count(c.run("entities"), "ARMOR_STAND 100.50"));
        // Only holograms are removed; both totems are still counted.
        assertTrue(cmd("console", "count").contains(": 2"));
    }

    @Test
    void cleanupallRemovesEveryHologramInTheWorld() {
        build(10, 65, 10, "IRON_BLOCK");
        build(500, 65, 10, "IRON_BLOCK");
        // cleanupall also reaches the hologram 500 blocks out, names the world, and leaves both
        // totems registered.
        assertTrue(cmd("Alex", "cleanupall").contains("Removed 2 hologram(s) in world world."));
        assertFalse(c.run("entities").contains("ARMOR_STAND"));
        assertTrue(cmd("console", "count").contains(": 2"));
    }

    @Test
    void nukeholoRemovesEveryStandNamedLikeALabel() {
        build(10, 65, 10, "IRON_BLOCK");
        c.world.spawnEntity(new Location(c.world, 1, 65, 1), EntityType.ARMOR_STAND).setCustomName("Old (5m)");
        c.world.spawnEntity(new Location(c.world, 2, 65, 1), EntityType.ARMOR_STAND).setCustomName("Shop");
        // Two stands go, the totem's own "Iron Totem (50m)" and the unrelated "Old (5m)", while
        // "Shop", whose name lacks such an ending, stays.
        assertTrue(cmd("Alex", "nukeholo").contains("Nuked 2 label stand(s) in world."));
        String out = c.run("entities");
        assertEquals(1, count(out, "ARMOR_STAND"));
        assertTrue(out.contains("name=Shop"));
    }

    @Test
    void refreshholoRespawnsTheHolograms() {
        build(10, 65, 10, "IRON_BLOCK");
        cmd("Alex", "cleanupall");
        // cleanupall removed the hologram, so refreshholo spawns it again from the totem that is
        // still registered.
        assertTrue(cmd("Alex", "refreshholo").contains("Refreshed 1 hologram(s) in world."));
        assertEquals(1, count(c.run("entities"), "name=Iron Totem (50m)"));
    }

    @Test
    void rescanRegistersCrossesWithinTheClampedRadius() {
        // Four unregistered clay crosses at x 4, 15, 64 and 70, on the player's row z 0.
        for (int x : new int[] {4, 15, 64, 70}) cross("set", x, 65, 0, "CLAY");
        // Alex stands in block 0,65,0: 2 is raised to 4, 100 lowered to 64, a word keeps 16.
        assertTrue(cmd("Alex", "rescan 2").contains("Found 1 cross(es), registered 1."));
        // With 16 the crosses at 4 and 15 are found; only 15 is new, because the run with 2
        // already registered the one at 4.
        assertTrue(cmd("Alex", "rescan x").contains("Found 2 cross(es), registered 1."));
        // With 64 the cross at exactly 64 is reached and registered; 70 stays out of reach.
        assertTrue(cmd("Alex", "rescan 100").contains("Found 3 cross(es), registered 1."));
        // No argument also means 16, and both crosses found there are already registered.
        assertTrue(cmd("Alex", "rescan").contains("Found 2 cross(es), registered 0."));
        // Below y=1, down to the world's floor.
        c.run("tp Alex 0.5 -30 0.5");
        cross("set", 4, -30, 0, "CLAY");
        assertTrue(cmd("Alex", "rescan").contains("Found 1 cross(es), registered 1."));
    }

    @Test
    void debugShowsNameVersionAndCount() {
        // A fresh server reports the plugin name and version and a totem count of 0.
        assertEquals("[console] Plugin MobRepeller v1.0.0\n[console] Totems now: 0\n", cmd("console", "debug"));
    }

    @Test
    void showDrawsTheRingFor10Seconds() {
        // Before any totem exists, show reports nothing nearby.
        assertTrue(cmd("Alex", "show").contains("No totem nearby."));
        build(10, 65, 10, "IRON_BLOCK");
        assertTrue(cmd("Alex", "show").contains("Showing Iron Totem radius (50m) for 10 seconds..."));
        // 200 ticks are the 10 seconds at 20 ticks per second.
        c.run("tick 200");
        String fx = c.run("fx");
        // Counting only " x1 at " lines keeps the ambient x6 particles out; in those ticks the
        // ring is drawn 40 times with 72 points each.
        assertEquals(40 * 72, count(fx, " x1 at "));
        // One point lies at 10.5 + 50 = 60.50 on X, one block above the center, in the colours
        // AmbientFxTask uses.
        assertTrue(fx.contains(" x1 at 60.50,66.00,10.50 #50B4FF->#2850B4"));
        c.run("tick 100");
        // The fx dump holds only what happened since the last read, so 100 more ticks without ring
        // points show that the ring has stopped.
        assertEquals(0, count(c.run("fx"), " x1 at "));
    }

    @Test
    void modprotectionListsAndSavesToggles() throws Exception {
        String list = cmd("console", "mp list");
        // Eleven mods are listed, all on by default.
        assertEquals(11, count(list, "  ON  "));
        assertTrue(list.contains("  ON  Twilight forest"));
        assertTrue(cmd("console", "modprotection cataclysm off").contains("cataclysm protection: DISABLED (saved to config)"));
        // The toggle is written into config.yml under the mod's key.
        assertTrue(Files.readString(data("config.yml").toPath()).contains("cataclysm: false"));
        // modprot and mp are aliases of modprotection, and the list now shows the mod off.
        assertTrue(cmd("console", "modprot").contains("  OFF Cataclysm"));
        // An unknown mod, a value other than on or off, and a missing value each get their own
        // reply.
        assertTrue(cmd("console", "mp nomod on").contains("Unknown mod: nomod"));
        assertTrue(cmd("console", "mp cataclysm maybe").contains("Use 'on' or 'off'."));
        assertTrue(cmd("console", "mp cataclysm").contains("Usage: /mobrepeller modprotection <mod> <on|off>"));
    }

    @Test
    void unknownSubcommandShowsTheUsageLine() {
        assertTrue(cmd("console", "frob").startsWith("[console] Usage: /mobrepeller <ping|reload|count|list|register|remove|save|show|"));
    }

    @Test
    void tabCompletion() {
        // Completing the first word lists each subcommand that starts with the typed prefix.
        assertEquals("reload, register, remove, removehere, refreshholo, rescan\n", c.run("tab Alex mobrepeller re"));
        assertEquals("cataclysm, creeper_overhaul\n", c.run("tab Alex mobrepeller mp c"));
        assertEquals("list\n", c.run("tab Alex mobrepeller modprotection l"));
        // After a mod name the completions are on and off.
        assertEquals("on, off\n", c.run("tab Alex mobrepeller mp cataclysm "));
        // rescan offers no completions, which prints as an empty line.
        assertEquals("\n", c.run("tab Alex mobrepeller rescan "));
    }
}
