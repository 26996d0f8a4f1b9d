// Stand-in for CustomNPCs: Resistances, an NPC's damage resistances (1 = normal, 2 = immune, 0 = double).
package noppes.npcs;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;

public class Resistances {
    public float arrow = 1.0F;
    public float playermelee = 1.0F;
    public float explosion = 1.0F;
    public float ki = 1.0F;
    public boolean disableDamage;

    public float getKiResistance() { return ki; }

    public float applyResistance(DamageSource source, float damage) {
        if (disableDamage) return 0.0F;
        String type = source == null ? "" : source.func_76355_l();
        float r = 1.0F;
        if ("arrow".equals(type) || "thrown".equals(type)) r = arrow;
        else if ("player".equals(type) || "mob".equals(type)) r = playermelee;
        else if ("explosion".equals(type) || "explosion.player".equals(type)) r = explosion;
        return Math.max(0.0F, damage * (2.0F - r));
    }

    public NBTTagCompound writeToNBT() {
        NBTTagCompound c = new NBTTagCompound();
        c.func_74776_a("Arrow", arrow);
        c.func_74776_a("Melee", playermelee);
        c.func_74776_a("Explosion", explosion);
        c.func_74776_a("Ki", ki);
        c.func_74757_a("DisableDamage", disableDamage);
        return c;
    }

    public void readToNBT(NBTTagCompound c) {
        if (c.func_74764_b("Arrow")) arrow = c.func_74760_g("Arrow");
        if (c.func_74764_b("Melee")) playermelee = c.func_74760_g("Melee");
        if (c.func_74764_b("Explosion")) explosion = c.func_74760_g("Explosion");
        if (c.func_74764_b("Ki")) ki = c.func_74760_g("Ki");
        disableDamage = c.func_74767_n("DisableDamage");
    }
}
