// Stand-in for JRMCore: a custom particle entity (keeps its texture and position, draws nothing).
package RalveNor.JRMCore.entity;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityCusPar extends Entity {
    public String texture;

    public EntityCusPar(String texture, World world, float width, float height, double x, double y, double z,
            double mx, double my, double mz, double ax, double ay, double az, float rot, int frame, int frames, int frameStart,
            int frameEnd, boolean loop, float a1, boolean b1, float a2, int i1, String s1, int i2, int i3, float size,
            float sizeEnd, float maxAge, int i4, float r, float g, float b, float r2, float g2, float b2, float a3, float a4,
            float a5, int i5, float f1, float f2, float f3, float f4, float f5, boolean b4, int i6, boolean b3, Entity owner) {
        super(world);
        this.texture = texture;
        func_70107_b(x, y, z);
    }
}
