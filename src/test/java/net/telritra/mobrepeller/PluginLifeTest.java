/*
 * Covers the plugin's life over restarts on one data folder: enable writes config.yml and loads
 * totems.yml, stop saves totems and the tutorial record and removes holograms, and a periodic task
 * saves in between. It also checks decay of old totems, the intro book given once per player, and
 * how loading skips bad entries. start and restart bring the server back on the same folder, so
 * the saved files are what the next start reads.
 */
package net.telritra.mobrepeller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Enable and disable, decay, the intro book, and loading totems.yml. */
class PluginLifeTest extends ConsoleTest {

    @Test
    void enableWritesConfigAndDisableSavesTotems() throws Exception {
        // Enable logs the number of loaded totems, 0 on a fresh folder.
        assertTrue(c.output().contains("MobRepeller enabled with 0 totems"));
        assertTrue(data("config.yml").isFile());
        build(10, 65, 10, "IRON_BLOCK");
        c.run("stop");
        // Stopping removes the holograms.
        assertFalse(c.run("entities").contains("ARMOR_STAND"));
        assertTrue(data("totems.yml").isFile() && data("tutorial_seen.yml").isFile());
        start();
        assertTrue(c.output().contains("MobRepeller enabled with 1 totems"));
        // After the restart the totem is loaded and its hologram respawned once, 0.60 above the
        // center block at 65.
        assertEquals(1, count(c.run("entities"), "ARMOR_STAND 10.50,65.60,10.50 v=(0.000,0.000,0.000) name=Iron Totem (50m)"));
    }

    @Test
    void totemsAreSavedEvery6000Ticks() {
        build(10, 65, 10, "IRON_BLOCK");
        // One tick short of 6000, nothing has been written yet.
        c.run("tick 5999");
        assertFalse(data("totems.yml").exists());
        // At tick 6000 the periodic save writes the file.
        c.run("tick 1");
        assertTrue(data("totems.yml").exists());
    }

    @Test
    void loadSkipsMalformedEntries() throws Exception {
        // Stopping first means the stop's own save cannot overwrite the file written next, and the
        // next start reads it.
        c.run("stop");
        String w = c.world.getUID().toString();
        Files.writeString(data("totems.yml").toPath(), String.join("\n",
                "not-a-uuid: {count: 1}",
                "00000000-0000-0000-0000-000000000001: {count: 1, '0': {x: 1, y: 2, z: 3, tier: IRON}}",
                w + ":",
                "  count: 5",
                "  '0': {x: 1, y: 65, z: 1, tier: STONE}",
                "  '1': {x: 2, y: 65, z: 2}",
                "  '2': {x: 3, y: 65, z: 3, tier: GOLD, placer: nobody}",
                "  '3': {x: 3, y: 65, z: 3, tier: GOLD}",
                "  '4': {x: 5, y: 65, z: 5, tier: CLAY}"));
        // Expected: the non-UUID key is skipped; the world that is not loaded and the entry
        // without a tier give the two "world missing or no tier" lines; STONE is an unknown tier;
        // the two GOLD entries at 3,65,3 make one totem and the CLAY entry another, 2 in all.
        start();
        String out = c.output();
        assertTrue(out.contains("Skipping bad world ID in save: not-a-uuid"));
        assertEquals(2, count(out, "Skipping totem (world missing or no tier)"));
        assertTrue(out.contains("Unknown tier 'STONE'"));
        // Entries with a bad or no placer load, unowned; a duplicate position collapses into one.
        assertTrue(out.contains("MobRepeller enabled with 2 totems"));
        // One gold hologram shows that the duplicate did not spawn a second.
        assertEquals(1, count(c.run("entities"), "Gold Totem (100m)"));
    }

    @Test
    void introBookIsGivenOnceAcrossRestarts() throws Exception {
        // The iron radius of 70 is written into the book, so it is set before the restart that
        // loads it.
        config("tiers.IRON_BLOCK", 70);
        restart();
        c.run("join Alex");
        String inv = c.run("inv Alex");
        assertTrue(inv.startsWith("WRITTEN_BOOK \"MobRepeller\" by Example Workshop, 8 pages"));
        assertTrue(inv.contains("Iron: 70m"));
        // A second join does not give a second book.
        c.run("join Alex");
        assertEquals(1, count(c.run("inv Alex"), "WRITTEN_BOOK"));
        restart();
        c.run("join Alex");
        // After a restart the new inventory stays empty: the record of who got the book survives
        // in the data folder.
        assertEquals("", c.run("inv Alex"));
    }

    @Test
    void introBookIsDroppedWhenTheInventoryIsFull() {
        // 36 stacks fill the player's inventory.
        for (int i = 0; i < 36; i++) c.player("Bob").getInventory().addItem(new ItemStack(Material.STONE));
        c.run("join Bob");
        // The book then lands as a dropped item at the player's position.
        assertTrue(c.run("entities").contains("DROPPED_ITEM 0.50,65.00,0.50 v=(0.000,0.000,0.000) item=WRITTEN_BOOK \"MobRepeller\""));
    }

    @Test
    void decayRemovesOldTotemsAndWarnsPlayersNearby() throws Exception {
        build(10, 65, 10, "IRON_BLOCK");
        config("decay.enabled", true);
        config("decay.warn_message", "&eA totem expired!");
        c.run("stop");
        String saved = Files.readString(data("totems.yml").toPath());
        // Setting placedAt to 1 makes the totem look placed long ago, so the first decay check
        // removes it.
        Files.writeString(data("totems.yml").toPath(), saved.replaceAll("placedAt: \\d+", "placedAt: 1"));
        start();
        c.run("join Alex");
        c.run("join Bob");
        // The second player stands 101 blocks along X from the totem, far enough that the warning
        // does not reach them, while the first stays near the origin.
        c.run("tp Bob 111 65 10");
        // After 1199 ticks the totem still counts; the next tick runs the decay check.
        c.run("tick 1199");
        assertTrue(cmd("console", "count").contains("Totems (all worlds): 1"));
        String out = c.run("tick 1");
        // The &e code is not printed as text, only the message after it.
        assertTrue(out.contains("[Alex] A totem expired!"));
        assertFalse(out.contains("[Bob]"));
        // Decay also removes the hologram.
        assertFalse(c.run("entities").contains("ARMOR_STAND"));
        assertTrue(cmd("console", "count").contains("Totems (all worlds): 0"));
    }
}
