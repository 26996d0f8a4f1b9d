// Stand-in for DBC: the client holder.
package RalveNor.DragonBC.common;

import net.minecraft.client.Minecraft;

public class DBCClient {
    public static Minecraft mc = Minecraft.func_71410_x();
}
