// Stand-in for JRMCore: an energy attack entity, placed at its shooter.
package RalveNor.JRMCore.entity;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

public class EntityEnergyAtt extends Entity {
    public EntityEnergyAtt(EntityPlayer shooter, byte type, byte speed, int a, byte effect, byte color, byte color2, byte density,
            byte incantation, byte fireSound, byte charge, int b, int c, byte[] stats, byte slot, byte release, byte align) {
        super(shooter.field_70170_p);
        func_70107_b(shooter.field_70165_t, shooter.field_70163_u, shooter.field_70161_v);
    }

    public long getPower(Entity attacker) { return 0L; }
}
