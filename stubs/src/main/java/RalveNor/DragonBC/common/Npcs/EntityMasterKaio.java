// Stand-in for DBC: a master NPC (plain interact).
package RalveNor.DragonBC.common.Npcs;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class EntityMasterKaio extends EntityDBCGood {
    public EntityMasterKaio(World world) { super(world); }

    public boolean func_70085_c(EntityPlayer player) { return false; }
}
