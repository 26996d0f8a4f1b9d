// Stand-in for JRMCore: the client holder.
package RalveNor.JRMCore;

import net.minecraft.client.Minecraft;

public class JRMCoreClient {
    public static Minecraft mc = Minecraft.func_71410_x();
    public static JRMCoreGuiBars bars = new JRMCoreGuiBars();
}
