package com.zendarel.dbcadditions.dimensions.chunkprovider;

import com.zendarel.dbcadditions.dimensions.worldgen.biomes.BiomeDBCUtils;

import java.util.List;
import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.entity.EnumCreatureType;
import net.minecraft.init.Blocks;
import net.minecraft.util.IProgressUpdate;
import net.minecraft.world.ChunkPosition;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeGenBase;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

/**
 * Universal Arena: one flat arena floor of the biome's surface blocks over stone, level with the
 * spot a wish drops players on (y 74), with a bedrock floor roughened by the seed.
 */
public class ChunkProviderUA implements IChunkProvider
{
	/** Height of the arena floor; players stand at SURFACE + 1. */
	public static final int SURFACE = 73;
	private static final int FILLER_DEPTH = 3;

	private final World worldObj;
	private final Random random;

	public ChunkProviderUA(World world, long seed)
	{
		this.worldObj = world;
		this.random = new Random(seed);
	}

	@Override
	public boolean func_73149_a(int chunkX, int chunkZ)
	{
		return true;
	}

	@Override
	public Chunk func_73154_d(int chunkX, int chunkZ)
	{
		BiomeGenBase biome = BiomeDBCUtils.UniversalArenaBiome;
		// Same per-chunk seeding as the vanilla generators, so a seed always gives the same floor.
		this.random.setSeed((long)chunkX * 341873128712L + (long)chunkZ * 132897987541L);

		Block[] blocks = new Block[65536];
		byte[] metas = new byte[65536];
		for (int x = 0; x < 16; ++x)
		{
			for (int z = 0; z < 16; ++z)
			{
				int column = (x * 16 + z) * 256;
				for (int y = 0; y <= SURFACE; ++y)
				{
					Block block;
					if (y < 5 && y <= this.random.nextInt(5))
						block = Blocks.field_150357_h;
					else if (y == SURFACE)
						block = biome.field_76752_A;
					else if (y > SURFACE - 1 - FILLER_DEPTH)
						block = biome.field_76753_B;
					else
						block = Blocks.field_150348_b;
					blocks[column + y] = block;
				}
			}
		}

		Chunk chunk = new Chunk(this.worldObj, blocks, metas, chunkX, chunkZ);
		byte[] biomes = chunk.func_76605_m();
		for (int i = 0; i < biomes.length; ++i)
			biomes[i] = (byte)biome.field_76756_M;
		chunk.func_76603_b();
		return chunk;
	}

	@Override
	public Chunk func_73158_c(int chunkX, int chunkZ)
	{
		return this.func_73154_d(chunkX, chunkZ);
	}

	@Override
	public void func_73153_a(IChunkProvider provider, int chunkX, int chunkZ)
	{
		// Nothing to decorate on the arena floor.
	}

	@Override
	public boolean func_73151_a(boolean saveAll, IProgressUpdate progress)
	{
		return true;
	}

	@Override
	public boolean func_73156_b()
	{
		return false;
	}

	@Override
	public boolean func_73157_c()
	{
		return true;
	}

	@Override
	public String func_73148_d()
	{
		return "UniversalArenaLevelSource";
	}

	@Override
	public List func_73155_a(EnumCreatureType type, int x, int y, int z)
	{
		return BiomeDBCUtils.UniversalArenaBiome.func_76747_a(type);
	}

	@Override
	public ChunkPosition func_147416_a(World world, String structure, int x, int y, int z)
	{
		return null;
	}

	@Override
	public int func_73152_e()
	{
		return 0;
	}

	@Override
	public void func_82695_e(int chunkX, int chunkZ)
	{
	}

	@Override
	public void func_104112_b()
	{
	}
}
