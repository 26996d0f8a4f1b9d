// Stand-in for NPCDBC: FormStackable, which vanilla forms a custom form stacks with.
package kamkeel.npcdbc.data.form;

import net.minecraft.nbt.NBTTagCompound;

public class FormStackable {
    public int legendaryID = -1;
    public int divineID = -1;
    public int majinID = -1;
    public int fusionID = -1;
    public boolean vanillaStackable;

    public NBTTagCompound writeToNBT() {
        NBTTagCompound c = new NBTTagCompound();
        c.func_74768_a("legendaryID", legendaryID);
        c.func_74768_a("divineID", divineID);
        c.func_74768_a("majinID", majinID);
        c.func_74768_a("fusionID", fusionID);
        c.func_74757_a("vanillaStackable", vanillaStackable);
        return c;
    }

    public void readFromNBT(NBTTagCompound c) {
        legendaryID = c.func_74764_b("legendaryID") ? c.func_74762_e("legendaryID") : -1;
        divineID = c.func_74764_b("divineID") ? c.func_74762_e("divineID") : -1;
        majinID = c.func_74764_b("majinID") ? c.func_74762_e("majinID") : -1;
        fusionID = c.func_74764_b("fusionID") ? c.func_74762_e("fusionID") : -1;
        vanillaStackable = c.func_74767_n("vanillaStackable");
    }
}
