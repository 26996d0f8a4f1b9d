// Stand-in for JRMCore: the safe zone entity.
package RalveNor.JRMCore.entity;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntitySafeZone extends Entity {
    public EntitySafeZone(World world) { super(world); }
}
