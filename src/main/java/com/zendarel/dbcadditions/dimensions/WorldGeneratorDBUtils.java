/*
 * Implements the Forge world-generator callback with an empty body, so each call returns without
 * changing the chunk.
 */
package com.zendarel.dbcadditions.dimensions;

import cpw.mods.fml.common.IWorldGenerator;

import java.util.Random;

import net.minecraft.world.World;
import net.minecraft.world.chunk.IChunkProvider;

public class WorldGeneratorDBUtils implements IWorldGenerator
{
	@Override
	public void generate(Random r, int chunkdX, int chunkdZ, World world, IChunkProvider base,
			IChunkProvider chunkProvider) {
	}
}
