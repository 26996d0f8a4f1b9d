// Stand-in for JRMCore: the mod class and its proxy.
package RalveNor.JRMCore;

import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;

public class mod_JRMCore {
    public static Proxy proxy = new Proxy();

    public void PreLoad(FMLPreInitializationEvent event) {}

    public static class Proxy {
        public EntityPlayer getPlayerClient() {
            Minecraft mc = Minecraft.func_71410_x();
            return mc == null ? null : mc.field_71439_g;
        }
    }
}
