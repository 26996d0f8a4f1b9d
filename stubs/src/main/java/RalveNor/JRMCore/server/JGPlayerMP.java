// Stand-in for JRMCore: the server player wrapper over the player's persisted NBT.
package RalveNor.JRMCore.server;

import RalveNor.JRMCore.JRMCoreH;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public class JGPlayerMP {
    private final EntityPlayer player;
    private NBTTagCompound nbt;

    public JGPlayerMP(EntityPlayer player) { this.player = player; }

    public void connectBaseNBT() { this.nbt = JRMCoreH.nbt(player, "pres"); }

    public NBTTagCompound getNBT() { return nbt; }

    public void setNBT(NBTTagCompound nbt) { this.nbt = nbt; }

    public byte getRace() { return nbt.func_74771_c("jrmcRace"); }

    public String[] getSkills() {
        String s = nbt.func_74779_i("jrmcSSlts");
        return s.isEmpty() ? new String[0] : s.split(",");
    }
}
