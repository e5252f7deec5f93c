// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    EventPriority priority() default EventPriority.NORMAL;
    /** A handler with this set is skipped for an event that is already cancelled. */
    boolean ignoreCancelled() default false;
}
