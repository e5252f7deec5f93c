// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit;

import java.util.regex.Pattern;

/** Colour codes: each constant prints as the section sign and its code. */
public enum ChatColor {
    GOLD('6'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), WHITE('f');

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern CODE = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-OR]");
    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override public String toString() { return new String(new char[] {COLOR_CHAR, code}); }

    public static String stripColor(String s) { return s == null ? null : CODE.matcher(s).replaceAll(""); }

    /** Turns altChar followed by a colour or format code into the section sign form. */
    public static String translateAlternateColorCodes(char altChar, String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length - 1; i++) {
            if (c[i] == altChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(c[i + 1]) >= 0) {
                c[i] = COLOR_CHAR;
                c[i + 1] = Character.toLowerCase(c[i + 1]);
            }
        }
        return new String(c);
    }
}
