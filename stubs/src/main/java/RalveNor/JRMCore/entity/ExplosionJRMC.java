// Stand-in for JRMCore: its explosion (plain).
package RalveNor.JRMCore.entity;

import net.minecraft.entity.Entity;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.world.Explosion;
import net.minecraft.world.World;

public class ExplosionJRMC extends Explosion {
    public ExplosionJRMC(World world, Entity exploder, double x, double y, double z, float size) {
        super(world, exploder, x, y, z, size);
    }

    public void func_77278_a() {
        if (field_77283_e == null || field_77283_e.field_70170_p == null) return;
        double r = field_77280_f;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(field_77284_b - r, field_77285_c - r, field_77282_d - r, field_77284_b + r, field_77285_c + r, field_77282_d + r);
        for (Object o : field_77283_e.field_70170_p.func_72872_a(Entity.class, box)) {
            if (o != field_77283_e) ((Entity) o).func_70097_a(DamageSource.field_76377_j, field_77280_f);
        }
    }
}
