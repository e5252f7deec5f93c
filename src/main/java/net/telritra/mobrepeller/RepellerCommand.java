/*
 * Handles the plugin's admin command: the first argument picks a subcommand, no argument means
 * count, and each branch answers the sender in chat. Branches that change totems go through
 * TotemManager, locate a cross from a targeted block through BuildBreakListener, or redraw the
 * armor-stand labels that Totem spawns. Most branches need a Player because they work from the
 * sender's world, position or line of sight. Mod protection states are read and set on the
 * plugin's HostileMatcher, and tab completion offers the same subcommand names and mod keys.
 */
package net.telritra.mobrepeller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class RepellerCommand implements CommandExecutor, TabCompleter {
  /**
   * The three collaborators are given once at construction; the class holds no other state, so
   * every command reads current data from them.
   */
  private final TotemManager manager; private final BuildBreakListener finder; private final MobRepellerPlugin plugin;
  public RepellerCommand(TotemManager manager, BuildBreakListener finder, MobRepellerPlugin plugin){ this.manager=manager; this.finder=finder; this.plugin=plugin; }

  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    // Lowercasing with the root locale makes "REMOVE" and "remove" reach the same branch; any word
    // not listed falls through to the usage message.
    String sub = (args.length==0) ? "count" : args[0].toLowerCase(Locale.ROOT);
    switch (sub) {
      case "ping":
        sender.sendMessage(ChatColor.GREEN + "MobRepeller is active.");
        return true;

      case "reload": {
        plugin.reloadConfig();
        // Update static hologram offset from config
        double off = plugin.getConfig().getDouble("hologram.y_offset", 0.6);
        Totem.setHologramOffset(off);

        plugin.hostile().reload();
        // Each label is despawned before it is spawned again because spawnHologram on a live stand
        // only renames it in place, so a changed offset would not move it; the new stand also
        // takes each tier's current radius.
        int touched = 0;
        for (World w : plugin.getServer().getWorlds()) {
          for (Totem t : manager.in(w)) {
            t.despawnHologram(w);
            t.spawnHologram(w, manager.radiusFor(t.tier));
            touched++;
          }
        }
        sender.sendMessage(ChatColor.YELLOW + "[MobRepeller] Config reloaded. Debug=" + plugin.getConfig().getBoolean("debug", false) + ", updated " + touched + " hologram(s).");
        return true;
      }

      case "count":
        sender.sendMessage(ChatColor.AQUA + "Totems (all worlds): " + manager.size());
        return true;

      case "list": {
        // The pattern-matching instanceof rejects console senders and binds p for the branch;
        // every Player-only branch repeats it.
        if (!(sender instanceof Player p)) { sender.sendMessage("Player only."); return true; }
        World w = p.getWorld();
        List<Totem> list = manager.in(w);
        sender.sendMessage(ChatColor.AQUA + "Totems in " + w.getName() + ": " + list.size());
        for (Totem t : list) {
          // Coordinates are truncated to whole blocks, and r is read from the manager for the tier
          // rather than stored on the totem.
          sender.sendMessage(" - " + t.tier.label + " @ " + (int)t.x + "," + (int)t.y + "," + (int)t.z + " r=" + manager.radiusFor(t.tier));
        }
        return true;
      }

      case "register": {
        if (!(sender instanceof Player p)) { sender.sendMessage("Player only."); return true; }
        // The ray reaches at most 6 blocks, and a null material set means only air is looked
        // through.
        Block b = p.getTargetBlock((Set<Material>) null, 6);
        if (b == null) { sender.sendMessage(ChatColor.RED + "Look at a block within 6m."); return true; }
        // Whatever findCenterNearby returns is registered as is; null means no cross was
        // recognised around the target.
        Totem t = finder.findCenterNearby(b);
        if (t != null) { manager.add(t); sender.sendMessage(ChatColor.AQUA + "Registered 1 totem."); }
        else sender.sendMessage(ChatColor.RED + "No valid cross found near target.");
        return true;
      }

      // Remove the totem whose center is found near the targeted block
      case "remove": {
        if (!(sender instanceof Player p)) { sender.sendMessage("Player only."); return true; }
        Block b = p.getTargetBlock((Set<Material>) null, 6);
        if (b == null) { sender.sendMessage(ChatColor.RED + "Look at a block within 6m."); return true; }
        Totem center = finder.findCenterNearby(b);
        if (center == null) { sender.sendMessage(ChatColor.RED + "No totem center detected near there."); return true; }
        // Removal is keyed by the center's integer block coordinates in the player's world; false
        // means the manager removed nothing, which gets its own message.
        boolean ok = manager.removeAt(p.getWorld(), (int) center.x, (int) center.y, (int) center.z);
        // The sound plays at the middle of the center block, +0.5 on each axis, at volume 0.6 and
        // pitch 0.8.
        if (ok) {
          // small FX
          p.getWorld().playSound(new Location(p.getWorld(), center.x + 0.5, center.y + 0.5, center.z + 0.5),
            Sound.BLOCK_ANVIL_BREAK, 0.6f, 0.8f);
          sender.sendMessage(ChatColor.YELLOW + "[MobRepeller] Totem removed.");
        } else {
          sender.sendMessage(ChatColor.RED + "Totem center found, but nothing was removed (already gone?).");
        }
        return true;
      }

      case "save":
        manager.save(); sender.sendMessage(ChatColor.YELLOW + "[MobRepeller] Totems saved."); return true;

      // Remove the nearest totem hologram and its registered totem
      case "removehere": {
        if (!(sender instanceof Player p)) { sender.sendMessage("Player only."); return true; }
        // find nearest hologram within 24 blocks
        ArmorStand nearest = null; double best = Double.MAX_VALUE;
        // getNearbyEntities takes half-extents, so this scans a 48-block cube around the player;
        // squared distances are compared because only their order matters, which avoids a square
        // root per entity.
        for (Entity e : p.getWorld().getNearbyEntities(p.getLocation(), 24, 24, 24)) {
          if (!Totem.isOurHologram(e)) continue;
          double d2 = e.getLocation().distanceSquared(p.getLocation());
          if (d2 < best) { best = d2; nearest = (ArmorStand) e; }
        }
        if (nearest == null) { sender.sendMessage(ChatColor.RED + "No MobRepeller hologram nearby."); return true; }
        // capture location before removing the entity
        Location holoLoc = nearest.getLocation().clone();
        nearest.remove();

        // also remove the registered totem at that location (stops FX)
        World w = p.getWorld();
        // The stand's block coordinates are passed with a search distance of 2.0; when no
        // registered center comes back or removeAt fails, only the label is gone and the else
        // branch says so.
        Totem maybe = manager.findRegisteredCenterNear(w, holoLoc.getBlockX(), holoLoc.getBlockY(), holoLoc.getBlockZ(), 2.0);
        if (maybe != null && manager.removeAt(w, (int) maybe.x, (int) maybe.y, (int) maybe.z)) {
          w.playSound(new Location(w, maybe.x + 0.5, maybe.y + 0.5, maybe.z + 0.5),
            Sound.BLOCK_ANVIL_BREAK, 0.6f, 0.8f);
          sender.sendMessage(ChatColor.YELLOW + "[MobRepeller] Removed hologram + its totem (FX stopped).");
        } else {
          sender.sendMessage(ChatColor.YELLOW + "[MobRepeller] Removed hologram. " + ChatColor.GRAY + "(No registered totem found at that spot.)");
        }
        return true;
      }

      case "cleanup": {
        if (!(sender instanceof Player p)) { sender.sendMessage("Player only."); return true; }
        int removed = 0;
        // Only stands that Totem.isOurHologram accepts are removed, in the same 24-block
        // half-extent box as removehere; registered totems stay, so refreshholo or reload can give
        // them labels again.
        for (Entity e : p.getWorld().getNearbyEntities(p.getLocation(), 24, 24, 24)) {
          if (Totem.isOurHologram(e)) { e.remove(); removed++; }
        }
        sender.sendMessage(ChatColor.YELLOW + "[MobRepeller] Removed " + removed + " hologram(s) nearby.");
        return true;
      }

      case "cleanupall": {
        if (!(sender instanceof Player p)) { sender.sendMessage("Player only."); return true; }
        World w = p.getWorld();
        int removed = 0;
        // Same test as cleanup, but over every loaded entity in the world with no distance limit.
        for (Entity e : w.getEntities()) {
          if (Totem.isOurHologram(e)) { e.remove(); removed++; }
        }
        sender.sendMessage(ChatColor.YELLOW + "[MobRepeller] Removed " + removed + " hologram(s) in world " + w.getName() + ".");
        return true;
      }

      case "nukeholo": {
        if (!(sender instanceof Player p)) { sender.sendMessage("Player only."); return true; }
        World w = p.getWorld();
        int removed = 0;
        for (Entity e : w.getEntities()) {
          // Matching is by name shape only: any armor stand whose colour-stripped name contains
          // "(" and ends with "m)", such as a label like "<tier> (16m)", is removed with no tag,
          // marker or visibility check, so it also reaches stands that isOurHologram rejects.
          if (e instanceof ArmorStand as) {
            String name = as.getCustomName();
            if (name == null) continue;
            String plain = ChatColor.stripColor(name);
            if (plain.endsWith("m)") && plain.contains("(")) { e.remove(); removed++; }
          }
        }
        sender.sendMessage(ChatColor.YELLOW + "[MobRepeller] Nuked " + removed + " label stand(s) in " + w.getName() + ".");
        return true;
      }

      case "refreshholo": {
        if (!(sender instanceof Player p)) { sender.sendMessage("Player only."); return true; }
        World w = p.getWorld(); int count = 0;
        // Despawning and respawning each totem in this world only forces a new stand at the
        // current offset with the tier's current radius.
        for (Totem t : manager.in(w)) { t.despawnHologram(w); t.spawnHologram(w, manager.radiusFor(t.tier)); count++; }
        sender.sendMessage(ChatColor.AQUA + "[MobRepeller] Refreshed " + count + " hologram(s) in " + w.getName() + ".");
        return true;
      }

      // Rescan the 3D area around the player to register crosses missed by placement events
      case "rescan": {
        if (!(sender instanceof Player p)) { sender.sendMessage("Player only."); return true; }
        World w = p.getWorld();
        int radius = 16;
        if (args.length >= 2) {
          // The radius is clamped to 4..64 and any parse failure keeps 16, so "rescan 100" scans
          // 64 and "rescan 2" scans 4.
          try { radius = Math.max(4, Math.min(64, Integer.parseInt(args[1]))); } catch (Exception ignored) {}
        }
        int found = 0, added = 0;
        int px = p.getLocation().getBlockX(), py = p.getLocation().getBlockY(), pz = p.getLocation().getBlockZ();
        for (int x = px - radius; x <= px + radius; x++) {
          // The vertical span is fixed at 6 above and below the player and never goes under the world's floor.
          // At radius 64 this is 129 × 129 × 13 = 216,333 block lookups in one call.
          for (int y = Math.max(w.getMinHeight(), py - 6); y <= py + 6; y++) {
            for (int z = pz - radius; z <= pz + radius; z++) {
              Block b = w.getBlockAt(x, y, z);
              // A block counts only if its material is a core type and isStrictPlus accepts it;
              // each hit becomes a Totem at that block, with its tier taken from the material.
              if (!TotemTier.isCore(b.getType())) continue;
              if (!BuildBreakListener.isStrictPlus(b)) continue;
              found++;
              Totem t = new Totem(w, b.getLocation(), TotemTier.from(b.getType()));
              // added counts only the calls where manager.add returned true, so found can be
              // larger than added.
              if (manager.add(t)) added++;
            }
          }
        }
        sender.sendMessage(ChatColor.AQUA + "[MobRepeller] Rescan done. Found " + found + " cross(es), registered " + added + ".");
        return true;
      }

      case "debug": {
        String pluginName = plugin.getDescription().getName();
        String pluginVer = plugin.getDescription().getVersion();
        sender.sendMessage(ChatColor.GRAY + "Plugin " + pluginName + " v" + pluginVer);
        sender.sendMessage(ChatColor.GRAY + "Totems now: " + manager.size());
        return true;
      }

      case "show": {
        if (!(sender instanceof Player p)) { sender.sendMessage("Player only."); return true; }
        World w = p.getWorld();
        // The search starts from the player's block with a distance of 200, and the ring uses the
        // returned totem's tier radius.
        Totem t = manager.findRegisteredCenterNear(w, p.getLocation().getBlockX(), p.getLocation().getBlockY(), p.getLocation().getBlockZ(), 200);
        if (t == null) { sender.sendMessage(ChatColor.RED + "No totem nearby."); return true; }
        int radius = manager.radiusFor(t.tier);
        // The ring is drawn one block above the center block's floor, centered on the block with
        // +0.5 on x and z.
        final Location center = new Location(w, t.x + 0.5, t.y + 1.0, t.z + 0.5);
        // The task runs every 5 ticks and adds 5 to ticks on each run, so it draws 40 times and
        // cancels on the 41st run, after 200 ticks or about 10 seconds at 20 ticks per second,
        // matching the chat message.
        new BukkitRunnable() {
          int ticks = 0;
          @Override public void run() {
            if (ticks >= 200) { cancel(); return; }
            // 72 points at 5-degree steps cover the full 360-degree circle at the tier radius;
            // each point is one dust particle shading from light blue to dark blue.
            for (int i=0;i<72;i++) {
              double ang = Math.toRadians(i*5); double px = center.getX()+Math.cos(ang)*radius, pz=center.getZ()+Math.sin(ang)*radius; double py=center.getY();
              w.spawnParticle(Particle.DUST_COLOR_TRANSITION, px, py, pz, 1,
                new Particle.DustTransition(Color.fromRGB(80,180,255), Color.fromRGB(40,80,180), 1.2f));
            }
            ticks += 5;
          }
        }.runTaskTimer(plugin, 0L, 5L);
        sender.sendMessage(ChatColor.AQUA + "[MobRepeller] Showing " + t.tier.label + " radius (" + radius + "m) for 10 seconds...");
        return true;
      }

      case "modprotection": case "modprot": case "mp": {
        HostileMatcher hostile = plugin.hostile();
        Map<String,String> mods = HostileMatcher.getModPackageMap();
        
        // With no second argument or with "list", every key in the mod package map is printed with
        // its state; a key becomes a label by turning underscores into spaces and capitalising the
        // first letter, so "some_mod" shows as "Some mod".
        if (args.length < 2 || args[1].equalsIgnoreCase("list")) {
          // Show status list only
          sender.sendMessage(ChatColor.GOLD + "=== Mod Protection ===");
          for (String key : mods.keySet()) {
            boolean on = hostile.isModProtectionEnabled(key);
            String modLabel = key.replace("_", " ");
            modLabel = modLabel.substring(0,1).toUpperCase() + modLabel.substring(1);
            sender.sendMessage((on ? ChatColor.GREEN + "  ON  " : ChatColor.RED + "  OFF ") + ChatColor.WHITE + modLabel);
          }
          sender.sendMessage(ChatColor.GRAY + "Toggle: /mobrepeller modprotection <mod> <on|off>");
          return true;
        }
        
        // Toggle specific mod
        if (args.length >= 3) {
          // The lookup uses the lowercased argument, so only lowercase map keys can match.
          String modKey = args[1].toLowerCase(Locale.ROOT);
          if (!mods.containsKey(modKey)) {
            sender.sendMessage(ChatColor.RED + "Unknown mod: " + args[1]);
            sender.sendMessage(ChatColor.GRAY + "Available: " + String.join(", ", mods.keySet()));
            return true;
          }
          
          String toggle = args[2].toLowerCase(Locale.ROOT);
          boolean enable;
          // on, true and enable turn protection on, and off, false and disable turn it off; any
          // other word is rejected before setModProtection is called.
          if (toggle.equals("on") || toggle.equals("true") || toggle.equals("enable")) {
            enable = true;
          } else if (toggle.equals("off") || toggle.equals("false") || toggle.equals("disable")) {
            enable = false;
          } else {
            sender.sendMessage(ChatColor.RED + "Use 'on' or 'off'.");
            return true;
          }
          
          hostile.setModProtection(modKey, enable);
          String modLabel = modKey.replace("_", " ");
          sender.sendMessage(ChatColor.YELLOW + "[MobRepeller] " + modLabel + " protection: " + 
            (enable ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED") + 
            ChatColor.YELLOW + " (saved to config)");
          return true;
        }
        
        // Reached when a mod is named without a state, for example "modprotection some_mod".
        sender.sendMessage(ChatColor.RED + "Usage: /mobrepeller modprotection <mod> <on|off>");
        sender.sendMessage(ChatColor.GRAY + "Available mods: " + String.join(", ", mods.keySet()));
        return true;
      }

      default:
        sender.sendMessage(ChatColor.YELLOW + "Usage: /" + label.toLowerCase() +
          " <ping|reload|count|list|register|remove|save|show|removehere|cleanup|cleanupall|nukeholo|refreshholo|rescan [radius]|modprotection|debug>");
        return true;
    }
  }

  @Override
  public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
    // With one argument, subcommand names are filtered by prefix of the lowercased input; the
    // aliases modprot and mp work in onCommand but are not suggested here.
    if (args.length == 1) {
      return Arrays.asList("ping","reload","count","list","register","remove","save","show","removehere","cleanup","cleanupall","nukeholo","refreshholo","rescan","modprotection","debug")
        .stream().filter(opt -> opt.startsWith(args[0].toLowerCase(Locale.ROOT))).collect(Collectors.toList());
    }
    
    String sub = args[0].toLowerCase(Locale.ROOT);
    // The second argument suggests mod keys plus "list" and the third suggests on or off; every
    // other position or subcommand gets an empty list.
    if (sub.equals("modprotection") || sub.equals("modprot") || sub.equals("mp")) {
      if (args.length == 2) {
        List<String> options = new ArrayList<>(HostileMatcher.getModPackageMap().keySet());
        options.add("list");
        return options.stream()
          .filter(opt -> opt.startsWith(args[1].toLowerCase(Locale.ROOT)))
          .collect(Collectors.toList());
      }
      if (args.length == 3) {
        return Arrays.asList("on", "off").stream()
          .filter(opt -> opt.startsWith(args[2].toLowerCase(Locale.ROOT)))
          .collect(Collectors.toList());
      }
    }
    
    return Collections.emptyList();
  }
}
