// Stand-in for NPCDBC: DBCMoveHelper, client flight/dash movement (does nothing).
package kamkeel.npcdbc.client;

import net.minecraft.entity.player.EntityPlayer;

public class DBCMoveHelper {
    public static void DashKi() {}

    public static void FloatKi() {}

    public static void move(float strafe, float forward, EntityPlayer player, float speed) {}
}
