// Stand-in for JRMCore: the mod class and its proxy; at server start it registers JRMCore's commands.
package RalveNor.JRMCore;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;

@Mod(modid = "jinryuujrmcore", version = "stand-in")
public class mod_JRMCore {
    public static Proxy proxy = new Proxy();

    @Mod.EventHandler
    public void PreLoad(FMLPreInitializationEvent event) {}

    @Mod.EventHandler
    public void serverStart(FMLServerStartingEvent event) {
        event.registerServerCommand(new ComJrmctp());
        event.registerServerCommand(new ComJrmcHeal());
        event.registerServerCommand(new ComJrmca());
    }

    public static class Proxy {
        public EntityPlayer getPlayerClient() {
            Minecraft mc = Minecraft.func_71410_x();
            return mc == null ? null : mc.field_71439_g;
        }
    }
}
