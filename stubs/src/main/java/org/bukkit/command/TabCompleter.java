// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
