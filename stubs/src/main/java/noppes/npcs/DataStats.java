// Stand-in for CustomNPCs: DataStats, an NPC's stats (max health, melee strength, resistances) kept as fields.
package noppes.npcs;

import net.minecraft.nbt.NBTTagCompound;

public class DataStats {
    public int maxHealth = 20;
    public Resistances resistances = new Resistances();
    private double attackStrength = 5.0D;

    public double getAttackStrength() { return attackStrength; }

    public void setAttackStrength(double strength) { attackStrength = strength; }

    public NBTTagCompound writeToNBT(NBTTagCompound c) {
        c.func_74768_a("MaxHealth", maxHealth);
        c.func_74780_a("AttackStrength", attackStrength);
        c.func_74782_a("Resistances", resistances.writeToNBT());
        return c;
    }

    public void readToNBT(NBTTagCompound c) {
        if (c.func_74764_b("MaxHealth")) maxHealth = c.func_74762_e("MaxHealth");
        if (c.func_74764_b("AttackStrength")) attackStrength = c.func_74769_h("AttackStrength");
        resistances.readToNBT(c.func_74775_l("Resistances"));
    }
}
