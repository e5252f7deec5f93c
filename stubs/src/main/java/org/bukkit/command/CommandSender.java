// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);
    Server getServer();
}
