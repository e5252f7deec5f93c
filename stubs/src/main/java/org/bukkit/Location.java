// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit;

/** A position in a world; block coordinates are the floored ones. */
public class Location implements Cloneable {
    private final World world;
    private final double x, y, z;

    public Location(World world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public double distanceSquared(Location o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override public Location clone() { return new Location(world, x, y, z); }
    @Override public String toString() { return String.format(java.util.Locale.ROOT, "%.2f,%.2f,%.2f", x, y, z); }
}
