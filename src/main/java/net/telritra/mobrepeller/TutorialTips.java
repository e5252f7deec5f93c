/*
 * Shows each player up to three one-time tutorials: a written intro book on join, a short hint
 * when a core block is placed, and a full chat build guide. Each kind is tracked by its own set of
 * player UUIDs. The sets are loaded from tutorial_seen.yml at construction and rewritten in full
 * after every tutorial shown. Ranges in all three come from TotemManager.radiusFor at the moment
 * they are shown, so they follow the current config.
 */
package net.telritra.mobrepeller;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BookMeta;

public class TutorialTips {

    private final MobRepellerPlugin plugin;
    private final TotemManager manager;
    private final File file;

    /**
     * Players who got the full build guide from maybeShow.
     */
    private final Set<UUID> seen = new HashSet<>();
    /**
     * Players who got the core-placement hint.
     */
    private final Set<UUID> seenCoreTip = new HashSet<>();
    /**
     * Players who received the intro book.
     */
    private final Set<UUID> seenIntroBook = new HashSet<>();

    public TutorialTips(MobRepellerPlugin plugin, TotemManager manager) {
        this.plugin = plugin;
        this.manager = manager;
        this.file = new File(plugin.getDataFolder(), "tutorial_seen.yml");
        // Loading in the constructor means the seen sets are filled before any maybe* method runs
        // on this instance.
        load();
    }

    /* ----------------------------- 
     *  First-join intro book (given once)
     * ---------------------------- */
    public void maybeGiveIntroBook(Player p) {
        UUID id = p.getUniqueId();
        // Returns early for players who already got the book, so rejoining never gives a second
        // copy.
        if (seenIntroBook.contains(id)) return;

        ItemStack book = buildIntroBook(p.getServer().getVersion());

        // Try to put it in their inventory; if full, drop at feet.
        PlayerInventory inv = p.getInventory();
        // addItem returns the stacks it could not fit. A non-empty map means the inventory was
        // full, so the book is dropped at the player's feet instead.
        Map<Integer, ItemStack> leftover = inv.addItem(book);
        if (!leftover.isEmpty()) {
            p.getWorld().dropItemNaturally(p.getLocation(), book);
        }

        // Any error from playing the sound is swallowed, so the player is still marked and saved
        // below.
        try { p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.7f, 1.3f); } catch (Throwable ignored) {}
        // The player is marked only after delivery and saved at once, so the book is not given
        // again after a restart.
        seenIntroBook.add(id);
        save();
    }

    /** Build a written book with tier radii pulled live from config. */
    private ItemStack buildIntroBook(String env) {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta = (BookMeta) book.getItemMeta();

        // Book identity
        meta.setTitle("MobRepeller");
        meta.setAuthor("Example Workshop");

        // Dynamic radii from config
        String rClay    = String.valueOf(manager.radiusFor(TotemTier.CLAY));
        // These radii, like rClay above, are read when the book is built; a copy already handed
        // out keeps the numbers from that moment.
        String rCoal    = String.valueOf(manager.radiusFor(TotemTier.COAL));
        String rHay     = String.valueOf(manager.radiusFor(TotemTier.HAY));
        String rIron    = String.valueOf(manager.radiusFor(TotemTier.IRON));
        String rGold    = String.valueOf(manager.radiusFor(TotemTier.GOLD));
        String rDiamond = String.valueOf(manager.radiusFor(TotemTier.DIAMOND));

        // Pages
        List<String> pages = new ArrayList<>();

        // "§l" starts bold and "§r" resets formatting in these page strings.
        pages.add("§lMobRepeller§r\n\n"
                + "Protect your base by blocking hostile spawns and nudging hostiles away.\n\n"
                + "This book explains Totems, what they block, and commands.");

        pages.add("§lTotem Basics§r\n\n"
                + "• Build a 4-high pillar.\n"
                + "• On the 3rd block up, make a 2D + cross using the SAME material as the center.\n\n"
                + "Place the CENTER last to register.");

        pages.add("§lCore Blocks & Range§r\n\n"
                + "Clay: " + rClay + "m\n"
                + "Coal: " + rCoal + "m\n"
                + "Hay: "  + rHay  + "m\n"
                + "Iron: " + rIron + "m\n"
                + "Gold: " + rGold + "m\n"
                + "Diamond: " + rDiamond + "m\n");

        pages.add("§lWhat It Blocks§r\n\n"
                + "• Natural-ish hostile spawns:\n"
                + "  NATURAL, CHUNK_GEN,\n"
                + "  REINFORCEMENTS, PORTAL.\n\n"
                + "• Hostiles inside the field are pushed outward; lingerers may be ejected.");

        pages.add("§lWhat It Ignores§r\n\n"
                + "• Spawners, spawn eggs,\n"
                + "  commands, scripts.\n"
                + "• Whitelisted NPCs & passives.\n"
                + "• Tamed pets.\n\n"
                + "Friendly entities are never shoved.");

        pages.add("§lTips§r\n\n"
                + "• One solid block above AND below the center.\n"
                + "• Hologram shows tier & range (height is configurable).\n"
                + "• Breaking any nearby core block removes the totem.");

        pages.add("§lCommands§r\n\n"
                + "/mobrepeller count\n"
                + "/mobrepeller list\n"
                + "/mobrepeller register\n"
                + "/mobrepeller save\n"
                + "/mobrepeller removehere\n"
                + "/mobrepeller cleanup\n"
                + "/mobrepeller cleanupall\n"
                + "/mobrepeller reload\n"
                + "/mobrepeller debug");

        pages.add("§lAdvanced§r\n\n"
                + "Admins can tune hostile/whitelist packages in config.yml.\n"
                + "Hologram height: hologram.y_offset\n\n"
                + "Have fun and stay safe!");

        // Each list entry becomes one page, in insertion order.
        meta.setPages(pages);
        book.setItemMeta(meta);
        return book;
    }

    /**
     * Called when a player PLACES ONE CORE block.
     * Shows a one-time hint with the tier's radius and tells them to build the 2D + cross in the same material.
     */
    public void maybeShowCorePlacementTip(Player p, TotemTier tier) {
        // A null tier returns without marking the player, so the hint can still appear on a later
        // placement.
        if (tier == null) return;
        UUID id = p.getUniqueId();
        if (seenCoreTip.contains(id)) return;

        final int radius = manager.radiusFor(tier);
        // prettyMat yields a white-prefixed name, for example "§fHay Bale" for HAY_BLOCK or
        // "§fGold Block" for GOLD_BLOCK.
        final String pretty = prettyMat(tier.material); // e.g., "Hay Bale", "Gold Block"

        p.sendMessage("§b[MobRepeller] §fYou placed §e" + pretty + "§f.");
        p.sendMessage("§7You can make a §n2D cross§r with §e6 " + pretty + "§7 blocks to create a §fMobRepeller Totem§7!");
        p.sendMessage("§8Range for this tier: §f" + radius + "m");

        try {
            p.playSound(p.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 0.8f, 1.2f);
        } catch (Throwable ignored) { }

        // Recorded in its own set, independent of the full guide from maybeShow.
        seenCoreTip.add(id);
        save();
    }

    /**
     * Shows the full one-time build guide when a core block material is placed.
     */
    public void maybeShow(Player p, Material placed) {
        // Non-core materials give a null tier and return before the seen check, so they never mark
        // the player.
        TotemTier tier = TotemTier.from(placed);
        if (tier == null) return;

        if (seen.contains(p.getUniqueId())) return;

        p.sendMessage("§b[MobRepeller] §fBuild a §nTotem§r:");
        p.sendMessage(" §7• Make the center from §eone of the core blocks§7: " + coreList());
        p.sendMessage(" §7• On the center level, create a §e+ cross§7 (arms in the §6same material§7).");
        p.sendMessage(" §7• Ensure §eone solid block above and one below§7 the center (any material).");
        p.sendMessage(" §7• Place the §ecenter block last§7 to register the totem.");
        // When no tiers keys are configured, radiusLine renders like "§7Clay 25m§7, ... §fIron
        // 50m§7, §6Gold 100m§7, §bDiamond 150m§7".
        p.sendMessage("§7Radius by tier: " + radiusLine());

        // What it blocks / ignores
        p.sendMessage(ChatColor.DARK_GRAY + "Blocks natural-ish §chostile§8 spawns in the field:");
        p.sendMessage(ChatColor.DARK_GRAY + "  • NATURAL / CHUNK_GEN / REINFORCEMENTS / NETHER_PORTAL");
        p.sendMessage(ChatColor.DARK_GRAY + "  • Spawners, eggs, commands, and scripted spawns are unaffected.");
        p.sendMessage(ChatColor.DARK_GRAY + "  • §aWhitelisted NPCs & passives§8 (CustomNPCs, Citizens, MineColonies, livestock, tamed pets) are never pushed.");

        p.sendMessage("§bCommands:");
        p.sendMessage(" §7/mobrepeller §fcount §8— Totem count (all worlds)");
        p.sendMessage(" §7/mobrepeller §flist §8— List totems in your world");
        p.sendMessage(" §7/mobrepeller §fregister §8— Scan near your cross and register");
        p.sendMessage(" §7/mobrepeller §fsave §8— Save all totems to disk");
        p.sendMessage(" §7/mobrepeller §fremovehere §8— Remove nearest hologram");
        p.sendMessage(" §7/mobrepeller §fcleanup §8— Remove nearby holograms (24m)");
        p.sendMessage(" §7/mobrepeller §fcleanupall §8— Remove all holograms in the world");
        p.sendMessage(" §7/mobrepeller §freload §8— Reload config (hostile/whitelist/radius)");
        p.sendMessage(" §7/mobrepeller §fdebug §8— Plugin info and state");

        // Marked after all lines are sent, then persisted immediately.
        seen.add(p.getUniqueId());
        save();
    }

    /* ----------------- helpers ----------------- */

    private String coreList() {
        // One pretty name per tier in enum order, for example "§fClay Block§7, §fCoal Block§7,
        // §fHay Bale§7, ...". The separator switches back to gray.
        List<String> cores = Arrays.stream(TotemTier.values())
                .map(t -> prettyMat(t.material))
                .collect(Collectors.toList());
        return String.join("§7, ", cores);
    }

    private String radiusLine() {
        List<String> parts = new ArrayList<>();
        for (TotemTier t : TotemTier.values()) {
            int r = manager.radiusFor(t);
            String color = colorFor(t);
            // Strips " Totem" from the label, so "Iron Totem" becomes "Iron", then appends the
            // radius and a gray reset.
            parts.add(color + t.label.replace(" Totem", "") + " " + r + "m§7");
        }
        return String.join("§7, ", parts);
    }

    private String prettyMat(Material m) {
        // Turns the enum name into lowercase words, for example COAL_BLOCK → "coal block" → "Coal
        // Block". HAY_BLOCK and CLAY get fixed names instead.
        String base = m.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        if (m == Material.HAY_BLOCK) base = "Hay Bale";
        if (m == Material.CLAY) base = "Clay Block";
        return "§f" + capitalize(base);
    }

    private String capitalize(String s) {
        // Splitting on single spaces yields empty pieces for doubled spaces. Those are skipped
        // rather than indexed, which avoids charAt on an empty string.
        String[] parts = s.split(" ");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].isEmpty()) continue;
            parts[i] = Character.toUpperCase(parts[i].charAt(0)) + parts[i].substring(1);
        }
        return String.join(" ", parts);
    }

    private String colorFor(TotemTier t) {
        // Legacy chat color per tier: gray, dark gray, yellow, white, gold and aqua. Anything else
        // falls back to gray.
        switch (t) {
            case CLAY:    return "§7";
            case COAL:    return "§8";
            case HAY:     return "§e";
            case IRON:    return "§f";
            case GOLD:    return "§6";
            case DIAMOND: return "§b";
            default:      return "§7";
        }
    }

    private void load() {
        // A missing file leaves all three sets empty, so every tutorial shows again.
        if (!file.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        // Missing keys read as empty lists, and entries that are not valid UUIDs are dropped
        // silently.
        for (String k : yaml.getStringList("seen")) {
            try { seen.add(UUID.fromString(k)); } catch (Exception ignored) {}
        }
        for (String k : yaml.getStringList("seen_core_tip")) {
            try { seenCoreTip.add(UUID.fromString(k)); } catch (Exception ignored) {}
        }
        for (String k : yaml.getStringList("seen_intro_book")) {
            try { seenIntroBook.add(UUID.fromString(k)); } catch (Exception ignored) {}
        }
    }

    public void save() {
        // Any failure, including the write, is swallowed. The in-memory sets still suppress
        // repeats until a restart.
        try {
            YamlConfiguration yaml = new YamlConfiguration();
            // Each set is written as a list of UUID strings under the key load() reads.
            yaml.set("seen", seen.stream().map(UUID::toString).collect(Collectors.toList()));
            yaml.set("seen_core_tip", seenCoreTip.stream().map(UUID::toString).collect(Collectors.toList()));
            yaml.set("seen_intro_book", seenIntroBook.stream().map(UUID::toString).collect(Collectors.toList()));
            yaml.save(file);
        } catch (Exception ignored) {}
    }
}
