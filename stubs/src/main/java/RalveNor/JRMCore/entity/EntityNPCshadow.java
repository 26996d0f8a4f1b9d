// Stand-in for JRMCore: the shadow training dummy; keeps its summoner and its health field.
package RalveNor.JRMCore.entity;

import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class EntityNPCshadow extends EntityCreature {
    private EntityPlayer summoner;
    private int maxHealth;

    public EntityNPCshadow(World world) { super(world); }

    public EntityNPCshadow(World world, EntityPlayer summoner, int maxBody, int melee, EntityLivingBase target) {
        super(world);
        this.summoner = summoner;
        this.maxHealth = maxBody;
    }

    public EntityPlayer getSummoner() { return summoner; }

    public void func_70636_d() {}
}
