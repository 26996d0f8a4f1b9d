// Stand-in for NPCDBC: DBCDamageCalc, the result of one damage calculation.
package kamkeel.npcdbc.data;

import net.minecraft.util.DamageSource;

public class DBCDamageCalc {
    public float damage;
    public int stamina;
    public int ki;
    public boolean ko;
    public DamageSource source;
}
