/*
 * Reuses the Kai generator with surface 73 and the arena biome. Filler then sits at y 70..72, and
 * bedrock stays in y 0..4.
 */
package com.zendarel.dbcadditions.dimensions.chunkprovider;

import com.zendarel.dbcadditions.dimensions.worldgen.biomes.BiomeDBCUtils;

import net.minecraft.world.World;

/**
 * Universal Arena: one flat arena floor of the biome's surface blocks over stone, level with the
 * spot a wish drops players on (y 74), with a bedrock floor roughened by the seed.
 */
public class ChunkProviderUA extends ChunkProviderKai
{
	/** Height of the arena floor; players stand at SURFACE + 1. */
	public static final int SURFACE = 73;

	public ChunkProviderUA(World world, long seed)
	{
		super(world, seed, SURFACE, BiomeDBCUtils.UniversalArenaBiome, "UniversalArenaLevelSource");
	}
}
