// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

/** A command declared in plugin.yml, handed to its executor and tab completer. */
public class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage) { super(name); this.usage = usage; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** Runs the executor; when it returns false, the sender gets the usage from plugin.yml, as on a server. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor == null) return false;
        boolean ok = executor.onCommand(sender, this, label, args);
        if (!ok && usage != null) sender.sendMessage(usage.replace("<command>", label));
        return ok;
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return completer == null ? Collections.emptyList() : completer.onTabComplete(sender, this, label, args);
    }
}
