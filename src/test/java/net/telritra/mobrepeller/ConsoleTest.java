package net.telritra.mobrepeller;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Each test starts the plug-in on the stand-in console, in a folder of its own. */
abstract class ConsoleTest {
    @TempDir File dir;
    Console c;

    @BeforeEach
    void start() throws Exception { c = new Console(dir, null); }

    /** Stops the server, which saves, and starts it again on the same folder. */
    void restart() throws Exception { c.run("stop"); start(); }

    File data(String name) { return new File(dir, "plugins/MobRepeller/" + name); }

    /** Edits config.yml as an admin does; a reload or restart reads it. */
    void config(String path, Object value) throws IOException {
        YamlConfiguration y = YamlConfiguration.loadConfiguration(data("config.yml"));
        y.set(path, value);
        y.save(data("config.yml"));
    }

    /** Builds a + cross around x,y,z as Alex with block placements, the center last; returns what that printed. */
    String build(int x, int y, int z, String core) { return cross("place Alex", x, y, z, core); }

    /** The same cross with "set" lines, which fire no event. */
    String cross(String how, int x, int y, int z, String core) {
        c.run("set " + x + " " + (y + 1) + " " + z + " STONE");
        c.run("set " + x + " " + (y - 1) + " " + z + " STONE");
        for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            c.run(how + " " + (x + d[0]) + " " + y + " " + (z + d[1]) + " " + core);
        }
        return c.run(how + " " + x + " " + y + " " + z + " " + core);
    }

    String cmd(String who, String args) { return c.run("cmd " + who + " mobrepeller " + args); }

    long count(String text, String part) { return text.lines().filter(l -> l.contains(part)).count(); }
}
