// Stand-in for Forge: the registered dimensions and provider types, and the worlds of the running server.
package net.minecraftforge.common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.world.WorldEvent;

public class DimensionManager {
    private static final Map<Integer, Class<? extends WorldProvider>> providers = new HashMap<Integer, Class<? extends WorldProvider>>();
    private static final Map<Integer, Integer> dimensions = new HashMap<Integer, Integer>();

    /**
     * keepLoaded is ignored here; Forge records it to keep the dimension's world loaded.
     */
    public static boolean registerProviderType(int id, Class<? extends WorldProvider> provider, boolean keepLoaded) {
        if (providers.containsKey(id)) return false;
        providers.put(id, provider);
        return true;
    }

    public static void registerDimension(int id, int providerType) {
        if (dimensions.containsKey(id)) throw new IllegalArgumentException("Dimension " + id + " is already registered");
        dimensions.put(id, providerType);
    }

    public static boolean isDimensionRegistered(int dim) { return dimensions.containsKey(dim); }

    public static WorldProvider createProviderFor(int dim) {
        Integer type = dimensions.get(dim);
        Class<? extends WorldProvider> c = type == null ? null : providers.get(type);
        if (c == null) throw new RuntimeException("No WorldProvider bound for dimension " + dim);
        try {
            WorldProvider p = c.newInstance();
            p.setDimension(dim);
            return p;
        } catch (Exception e) {
            throw new RuntimeException("Cannot create the WorldProvider of dimension " + dim, e);
        }
    }

    /**
     * Forge builds a world that shares the overworld's save data and applies the server's game
     * settings; here a bare world is appended to the server's array and only the load event is
     * posted.
     */
    public static void initDimension(int dim) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null || getWorld(dim) != null || !isDimensionRegistered(dim)) return;
        WorldServer world = new WorldServer(server, createProviderFor(dim));
        WorldServer[] worlds = Arrays.copyOf(server.field_71305_c, server.field_71305_c.length + 1);
        worlds[worlds.length - 1] = world;
        server.field_71305_c = worlds;
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(world));
    }

    public static WorldServer getWorld(int id) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) return null;
        for (WorldServer w : server.field_71305_c) if (w.field_73011_w.field_76574_g == id) return w;
        return null;
    }
}
