// Stand-in for Minecraft 1.7.10: the server, with its worlds, its player list and its command manager.
package net.minecraft.server;

import java.io.File;

import net.minecraft.command.ServerCommandManager;
import net.minecraft.server.management.ServerConfigurationManager;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;

public class MinecraftServer {
    private static MinecraftServer instance;
    public WorldServer[] field_71305_c = new WorldServer[0];
    private final ServerConfigurationManager configurationManager = new ServerConfigurationManager(this);
    private final ServerCommandManager commandManager = new ServerCommandManager();
    private final File dataDirectory;

    public MinecraftServer(File dataDirectory) {
        this.dataDirectory = dataDirectory;
        instance = this;
    }

    public static MinecraftServer func_71276_C() { return instance; }

    public ServerConfigurationManager func_71203_ab() { return configurationManager; }
    public ServerCommandManager func_71187_D() { return commandManager; }

    public WorldServer func_71218_a(int dimension) {
        DimensionManager.initDimension(dimension);
        for (WorldServer w : field_71305_c) if (w.field_73011_w.field_76574_g == dimension) return w;
        // An unknown dimension gives the first world in this stub, or null if there is none; Forge
        // returns whatever DimensionManager holds, which may be null.
        return field_71305_c.length > 0 ? field_71305_c[0] : null;
    }
    public String[] func_71213_z() { return configurationManager.func_72369_d(); }
}
