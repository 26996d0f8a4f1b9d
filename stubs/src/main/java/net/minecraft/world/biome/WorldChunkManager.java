// Stand-in for Minecraft 1.7.10: picks the biomes of a world.
package net.minecraft.world.biome;

public class WorldChunkManager {
    /**
     * Always null here; Minecraft's chunk manager returns the biome at that position.
     */
    public BiomeGenBase func_76935_a(int x, int z) { return null; }
}
