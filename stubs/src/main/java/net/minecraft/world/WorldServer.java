// Stand-in for Minecraft 1.7.10: a server world.
package net.minecraft.world;

import net.minecraft.server.MinecraftServer;

public class WorldServer extends World {
    private final MinecraftServer server;

    /**
     * Unlike Minecraft's WorldServer, this stub is built from only a server and a provider.
     */
    public WorldServer(MinecraftServer server, WorldProvider provider) {
        super(provider, false);
        this.server = server;
    }

}
