// Stand-in for JRMCore: the event handler (plain bodies) and its client flags.
package RalveNor.JRMCore;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.DamageSource;
import net.minecraftforge.client.event.RenderLivingEvent;

public class JRMCoreEH {
    public static boolean aw;
    public static boolean dt;
    public static boolean gk;

    public void damageEntity(EntityLivingBase target, DamageSource source, float amount) {
        if (target != null) JRMCoreH.jrmctAll(4, target.func_145782_y() + ";take;" + (int) amount);
    }

    public void Pd4PQj(RenderLivingEvent.Post event) {}
}
