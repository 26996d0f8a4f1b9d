// Stand-in for Forge: the dimensions of the running server.
package net.minecraftforge.common;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;

public class DimensionManager {
    public static WorldServer getWorld(int id) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) return null;
        for (WorldServer w : server.field_71305_c) if (w.field_73011_w.field_76574_g == id) return w;
        return null;
    }
}
