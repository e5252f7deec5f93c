package twilightforest.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

import standin.StandInEntity;

/** Test mobs whose classes lie in a mod's package, as modded entity classes do on a modded server. */
public class Mobs {
    /** A Monster of the mod. */
    public static class Naga extends StandInEntity.Hostile {
        public Naga(Location l) { super(EntityType.ZOMBIE, l); }
    }
    /** A living mob of the mod that is no Monster. */
    public static class Wraith extends StandInEntity.Living {
        public Wraith(Location l) { super(EntityType.VILLAGER, l); }
    }
    /** An animal of the mod. */
    public static class Deer extends StandInEntity.Animal {
        public Deer(Location l) { super(EntityType.COW, l); }
    }
}
