// Stand-in for DBC: the full moon entity.
package RalveNor.DragonBC.common.Entitys;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityEnergyFM extends Entity {
    public EntityEnergyFM(World world) { super(world); }
}
