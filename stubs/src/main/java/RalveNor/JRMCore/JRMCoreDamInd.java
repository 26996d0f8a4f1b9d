// Stand-in for JRMCore: the damage indicator particle (draws nothing).
package RalveNor.JRMCore;

import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class JRMCoreDamInd extends Entity {
    private double amount;

    public JRMCoreDamInd(World world) { super(world); }

    public void func_70539_a(Tessellator t, float partialTicks, float a, float b, float c, float d, float e) {
        // amount is never assigned, so this formats 0 and draws nothing; JRMCore's indicator shows
        // the damage.
        JRMCoreH.numSep((long) amount);
    }
}
