// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.util;

public class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector add(Vector v) { x += v.x; y += v.y; z += v.z; return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }

    @Override public String toString() { return String.format(java.util.Locale.ROOT, "(%.3f,%.3f,%.3f)", x, y, z); }
}
