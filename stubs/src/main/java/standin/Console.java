// Stand-in for the Bukkit server's console (not the real server): loads the plug-in the way a server
// does and lets one act as players, one line at a time.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Lines: join NAME · tp NAME X Y Z · look NAME X Y Z · set X Y Z MATERIAL · place NAME X Y Z MATERIAL ·
 * break NAME X Y Z · spawn TYPE X Y Z [REASON] · tick [N] · entities · inv NAME · fx ·
 * cmd NAME|console LABEL ARGS… · tab NAME|console LABEL ARGS… · stop
 */
public class Console {
    public final Server server;
    public final World world;
    public final JavaPlugin plugin;
    private final PrintStream echo;
    private final StringBuilder said = new StringBuilder();
    private final Map<String, StandInEntity.Human> players = new HashMap<>();
    private final CommandSender consoleSender;

    /** Creates the world "world", then loads and enables the plug-in whose plugin.yml is on the class path. */
    public Console(File dir, PrintStream echo) throws Exception {
        this.echo = echo;
        server = new Server(this::say);
        Bukkit.setServer(server);
        world = server.createWorld("world");
        consoleSender = new CommandSender() {
            @Override public void sendMessage(String m) { say("[console] " + ChatColor.stripColor(m)); }
            @Override public Server getServer() { return server; }
        };
        PluginDescriptionFile desc;
        try (InputStream in = Console.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("no plugin.yml on the class path");
            desc = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(desc.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, desc, new File(dir, "plugins/" + desc.getName()));
        say("[INFO] Enabling " + desc.getName() + " v" + desc.getVersion());
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Console c = new Console(new File("."), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                c.run(line);
            } catch (Exception e) {
                c.say("error: " + e);
            }
            if (line.trim().equals("stop")) return;
        }
        c.run("stop");
    }

    private void say(String line) {
        said.append(line).append('\n');
        if (echo != null) echo.println(line);
    }

    /** Everything printed since the console started. */
    public String output() { return said.toString(); }

    /** The player of that name, created at the spawn point the first time. */
    public StandInEntity.Human player(String name) {
        return players.computeIfAbsent(name, n -> world.addEntity(new StandInEntity.Human(n, new Location(world, 0.5, 65, 0.5))));
    }

    /** Carries out one line and returns what it printed. */
    public String run(String line) {
        int mark = said.length();
        String[] w = line.trim().split("\\s+");
        // "tab … rescan " completes an empty last argument.
        if (w[0].equals("tab") && line.endsWith(" ")) {
            w = Arrays.copyOf(w, w.length + 1);
            w[w.length - 1] = "";
        }
        switch (w[0]) {
            case "" -> { }
            case "join" -> server.getPluginManager().callEvent(new PlayerJoinEvent(player(w[1])));
            case "tp" -> player(w[1]).teleport(loc(w, 2));
            case "look" -> player(w[1]).target = block(w, 2);
            case "set" -> block(w, 1).setType(Material.valueOf(w[4]));
            case "place" -> {
                Block b = block(w, 2);
                Material old = b.getType();
                b.setType(Material.valueOf(w[5]));
                BlockPlaceEvent e = new BlockPlaceEvent(b, player(w[1]));
                server.getPluginManager().callEvent(e);
                if (e.isCancelled()) b.setType(old);
            }
            case "break" -> {
                BlockBreakEvent e = new BlockBreakEvent(block(w, 2), player(w[1]));
                server.getPluginManager().callEvent(e);
                if (!e.isCancelled()) e.getBlock().setType(Material.AIR);
            }
            case "spawn" -> {
                LivingEntity ent = (LivingEntity) StandInEntity.of(EntityType.valueOf(w[1]), loc(w, 2));
                spawn(ent, w.length > 5 ? CreatureSpawnEvent.SpawnReason.valueOf(w[5]) : CreatureSpawnEvent.SpawnReason.NATURAL);
            }
            case "tick" -> server.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "entities" -> world.getEntities().forEach(e -> say(e.toString()));
            case "inv" -> {
                for (ItemStack it : player(w[1]).getInventory().getContents()) {
                    if (it == null) continue;
                    say(it.toString());
                    if (!(it.getItemMeta() instanceof BookMeta b)) continue;
                    for (int i = 0; i < b.getPages().size(); i++) {
                        say("  page " + (i + 1) + ": " + ChatColor.stripColor(b.getPages().get(i)).replace("\n", "\n    "));
                    }
                }
            }
            case "fx" -> { world.effects.forEach(this::say); world.effects.clear(); }
            case "cmd", "tab" -> {
                CommandSender sender = w[1].equals("console") ? consoleSender : player(w[1]);
                PluginCommand pc = plugin.getCommand(w[2]);
                String[] args = Arrays.copyOfRange(w, 3, w.length);
                if (pc == null) say("Unknown command. Type \"/help\" for help.");
                else if (w[0].equals("cmd")) pc.execute(sender, w[2], args);
                else say(String.join(", ", pc.tabComplete(sender, w[2], args)));
            }
            case "stop" -> {
                plugin.onDisable();
                server.cancelTasks();
                say("[INFO] Server stopped.");
            }
            default -> say("unknown line: " + line.trim());
        }
        return said.substring(mark);
    }

    /** Fires the spawn event for a new entity and adds it to its world unless the event was cancelled. */
    private boolean spawn(LivingEntity ent, CreatureSpawnEvent.SpawnReason reason) {
        CreatureSpawnEvent e = new CreatureSpawnEvent(ent, reason);
        server.getPluginManager().callEvent(e);
        if (e.isCancelled()) { say("spawn cancelled: " + ent.getType()); return false; }
        ent.getWorld().addEntity(ent);
        say("spawned " + ent.getType() + " " + ent.getUniqueId());
        return true;
    }

    private Location loc(String[] w, int i) {
        return new Location(world, Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2]));
    }
    private Block block(String[] w, int i) {
        return world.getBlockAt(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }
}
