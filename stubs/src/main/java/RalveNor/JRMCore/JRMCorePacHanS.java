// Stand-in for JRMCore: the server packet handler (plain bodies; nbt is the player's persisted NBT).
package RalveNor.JRMCore;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public class JRMCorePacHanS {
    public NBTTagCompound nbt(EntityPlayer player, String key) { return JRMCoreH.nbt(player, key); }

    public void handleQuad(int action, int minigame, int type, int value, EntityPlayer player) {}

    public void handleUpgrade(byte data, EntityPlayer player) {}

    public void handleChar(byte action, int id, EntityPlayer player) {}

    public void handleTick(int action, String username, EntityPlayer player) {}

    public void handleStats3(byte action, byte slot, byte operation, EntityPlayer player) {}

    public void handleData2(String type, String data, EntityPlayer player) {}

    public static int hdN7rK() { return JRMCoreConfig.tmx; }

    public static int v2tBFN(int value) { return Math.min(value, JRMCoreConfig.tmx); }
}
