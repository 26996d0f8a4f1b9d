// Stand-in for NPCDBC: AuraDisplay, how an aura looks (its texture) with NBT.
package kamkeel.npcdbc.data.aura;

import net.minecraft.nbt.NBTTagCompound;

public class AuraDisplay {
    public String texture1 = "";

    public NBTTagCompound writeToNBT(NBTTagCompound c) {
        NBTTagCompound rendering = new NBTTagCompound();
        rendering.func_74778_a("texture1", texture1);
        c.func_74782_a("rendering", rendering);
        return c;
    }

    public void readFromNBT(NBTTagCompound c) {
        texture1 = c.func_74775_l("rendering").func_74779_i("texture1");
    }
}
