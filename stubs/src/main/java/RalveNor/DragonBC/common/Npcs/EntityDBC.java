// Stand-in for DBC: the base of its NPCs (plain; the methods the transformers match).
package RalveNor.DragonBC.common.Npcs;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.world.World;

public class EntityDBC extends EntityCreature {
    public EntityDBC(World world) { super(world); }

    public int getAttackStrength(Entity target, int base) { return base; }

    public boolean func_70652_k(Entity target) { return false; }

    public void func_70626_be() {}
}
