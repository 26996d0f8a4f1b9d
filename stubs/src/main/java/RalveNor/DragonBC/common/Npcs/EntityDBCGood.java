// Stand-in for DBC: a friendly NPC.
package RalveNor.DragonBC.common.Npcs;

import net.minecraft.world.World;

public class EntityDBCGood extends EntityDBC {
    public EntityDBCGood(World world) { super(world); }
}
