// Stand-in for Minecraft 1.7.10: a mob.
package net.minecraft.entity;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public abstract class EntityLiving extends EntityLivingBase {
    private EntityLivingBase attackTarget;

    public EntityLiving(World world) { super(world); }

    public void func_70624_b(EntityLivingBase target) { attackTarget = target; }

    protected boolean func_70085_c(EntityPlayer player) { return false; }
}
