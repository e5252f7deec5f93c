// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.PluginManager;

/** Static access to the one running server. */
public final class Bukkit {
    private static Server server;
    private Bukkit() {}

    /** The stand-in allows a new server to replace the old one, so tests can start several in turn. */
    public static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static World getWorld(UUID id) { return server.getWorld(id); }
    public static Entity getEntity(UUID id) { return server.getEntity(id); }
}
