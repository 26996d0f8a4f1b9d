// Stand-in for NPCDBC: FormMastery, a form's mastery values (attribute multiplier = flat + perLevel * level).
package kamkeel.npcdbc.data.form;

import net.minecraft.nbt.NBTTagCompound;

public class FormMastery {
    public float maxLevel = 100.0F;
    public float attributeMultiFlat = 1.0F;
    public float attributeMultiPerLevel = 0.0F;

    public float calculateMulti(String type, float level) {
        if (!"attribute".equals(type)) return 1.0F;
        return attributeMultiFlat + attributeMultiPerLevel * Math.min(level, maxLevel);
    }

    public NBTTagCompound writeToNBT() {
        NBTTagCompound c = new NBTTagCompound();
        c.func_74776_a("maxLevel", maxLevel);
        c.func_74776_a("attributeMultiFlat", attributeMultiFlat);
        c.func_74776_a("attributeMultiPerLevel", attributeMultiPerLevel);
        return c;
    }

    public void readFromNBT(NBTTagCompound c) {
        if (c.func_74764_b("maxLevel")) maxLevel = c.func_74760_g("maxLevel");
        if (c.func_74764_b("attributeMultiFlat")) attributeMultiFlat = c.func_74760_g("attributeMultiFlat");
        if (c.func_74764_b("attributeMultiPerLevel")) attributeMultiPerLevel = c.func_74760_g("attributeMultiPerLevel");
    }
}
