// Stand-in for DBC: the event handler (draws nothing) and its ki sense mode.
package RalveNor.DragonBC.common;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.JRMCoreHC;

import net.minecraft.entity.EntityLivingBase;
import net.minecraftforge.client.event.RenderLivingEvent;

public class DBCEH {
    public static int kisnsMd;

    public void onRenderLivingEvent(RenderLivingEvent.Post event) {}

    public static void renderSense(EntityLivingBase entity) {
        long me = JRMCoreHC.BPC_ME;
        long me2 = JRMCoreHC.BPC_ME2;
        long power = JRMCoreH.gkap(me, "");
    }

    public static void glColor4f(int color, float alpha) {}
}
