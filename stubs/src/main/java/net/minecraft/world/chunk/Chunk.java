// Stand-in for Minecraft 1.7.10: a 16x16 column of the world with its biome ids.
package net.minecraft.world.chunk;

import java.util.Arrays;

import net.minecraft.block.Block;
import net.minecraft.world.World;

public class Chunk {
    private final byte[] biomes = new byte[256];

    /**
     * The blocks, metadata and position are ignored here; Minecraft's chunk stores them.
     */
    public Chunk(World world, Block[] blocks, byte[] metadata, int x, int z) { Arrays.fill(biomes, (byte) -1); }

    public byte[] func_76605_m() { return biomes; }
    public void func_76603_b() {}
}
