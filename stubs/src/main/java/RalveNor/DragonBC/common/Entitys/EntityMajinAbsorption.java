// Stand-in for DBC: the majin absorption entity (plain update).
package RalveNor.DragonBC.common.Entitys;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityMajinAbsorption extends Entity {
    public EntityMajinAbsorption(World world) { super(world); }

    public void func_70071_h_() { super.func_70071_h_(); }
}
