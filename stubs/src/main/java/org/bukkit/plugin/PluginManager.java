// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Finds each listener's @EventHandler methods and calls them by priority. */
public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info) {}
    private final List<Handler> handlers = new ArrayList<>();

    /**
     * The plugin argument is ignored here, whereas Bukkit binds handlers to the plug-in and throws
     * when it is not enabled.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            handlers.add(new Handler(listener, m, info));
        }
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                // Bukkit logs a handler's exception and goes on to the next handler; this stub
                // throws it to the caller.
                throw new RuntimeException("Could not pass " + event.getClass().getSimpleName() + " to " + h.listener(), e.getCause());
            }
        }
    }
}
