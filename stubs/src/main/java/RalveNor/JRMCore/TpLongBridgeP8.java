// Stand-in for JRMCore: the legacy TP mirror bridge (plain write into the player's NBT).
package RalveNor.JRMCore;

import net.minecraft.entity.player.EntityPlayer;

public class TpLongBridgeP8 {
    public static void directSetInt(Object player, String key, int value, Object source) {
        if (player instanceof EntityPlayer) JRMCoreH.setInt(value, (EntityPlayer) player, key);
    }
}
