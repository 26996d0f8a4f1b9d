// Stand-in for DBC: the ki techniques (plain; the flight flag is a plain field).
package RalveNor.DragonBC.common;

import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.Entity;

public class DBCKiTech {
    public static boolean floating;

    public static void setThrowableHeading(Entity e, double x, double y, double z, float speed, float spread) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len == 0) return;
        e.field_70159_w = x / len * speed;
        e.field_70181_x = y / len * speed;
        e.field_70179_y = z / len * speed;
    }

    public static void JumpKi(KeyBinding key) {}

    public static void Ascend(KeyBinding key) {}

    public static int gYZc2f() { return 0; }
}
