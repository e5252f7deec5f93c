// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit;

public enum Particle {
    DUST_COLOR_TRANSITION;

    /** Dust that fades from one colour to another. */
    public static class DustTransition {
        private final Color from, to;
        private final float size;
        public DustTransition(Color from, Color to, float size) { this.from = from; this.to = to; this.size = size; }
        @Override public String toString() { return from + "->" + to + " size " + size; }
    }
}
