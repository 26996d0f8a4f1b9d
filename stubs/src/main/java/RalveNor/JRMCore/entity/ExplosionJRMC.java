// Stand-in for JRMCore: its explosion (plain).
package RalveNor.JRMCore.entity;

import net.minecraft.entity.Entity;
import net.minecraft.world.Explosion;
import net.minecraft.world.World;

public class ExplosionJRMC extends Explosion {
    public ExplosionJRMC(World world, Entity exploder, double x, double y, double z, float size) {
        super(world, exploder, x, y, z, size);
    }

    public void func_77278_a() {}
}
