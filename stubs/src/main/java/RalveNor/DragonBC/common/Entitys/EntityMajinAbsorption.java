// Stand-in for DBC: the majin absorption entity (plain update).
package RalveNor.DragonBC.common.Entitys;

import RalveNor.JRMCore.JRMCoreH;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class EntityMajinAbsorption extends Entity {
    public EntityMajinAbsorption(World world) { super(world); }

    public void func_70071_h_() {
        super.func_70071_h_();
        if (field_70154_o instanceof EntityPlayer) JRMCoreH.stat(0, (EntityPlayer) field_70154_o, 0, 0, 0.0F);
    }
}
