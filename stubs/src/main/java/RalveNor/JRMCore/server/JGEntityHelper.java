// Stand-in for JRMCore: the saga spawn helper (plain bodies, named by transformers).
package RalveNor.JRMCore.server;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class JGEntityHelper {
    public static void spawcha(EntityPlayer player, World world, String a, String b, String c, String d, String e, double x, double y, double z, int i) {}

    public static void setAttributes(EntityLivingBase entity, String a, String b, String c, String d, int i) {}
}
