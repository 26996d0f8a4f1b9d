// Stand-in for DBC: a hostile NPC; keeps who spawned it.
package RalveNor.DragonBC.common.Npcs;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class EntityDBCEvil extends EntityDBC {
    private EntityPlayer spawner;

    public EntityDBCEvil(World world) { super(world); }

    public void setSpwner(EntityPlayer player) { this.spawner = player; }
}
