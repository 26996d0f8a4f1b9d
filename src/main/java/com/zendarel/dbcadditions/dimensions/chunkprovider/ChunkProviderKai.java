/*
 * Generates flat, identical chunks for a single-biome dimension. Each chunk is filled column by
 * column up to the surface height, its biome array is set to the one biome, and sky light is
 * computed. The random generator is reseeded from the chunk's coordinates before each chunk, so
 * the bedrock pattern of a chunk is the same every time it is generated. Subclasses pass their own
 * surface height, biome and name through the protected constructor.
 */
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
 * Sacred World of the Kais: flat land of the biome's grass over its dirt over stone, with a
 * bedrock floor roughened by the seed. No structures, caves or ores.
 */
public class ChunkProviderKai implements IChunkProvider
{
	/** Height of the grass layer; players walk at SURFACE + 1. */
	public static final int SURFACE = 63;
	/**
	 * With SURFACE 63, filler covers y 60..62, since the test is y > 63 - 1 - 3 = 59.
	 */
	private static final int FILLER_DEPTH = 3;

	private final World worldObj;
	private final Random random;
	private final int surface;
	private final BiomeGenBase biome;
	private final String name;

	/** The structures flag is ignored: this land has none to place. */
	public ChunkProviderKai(World world, long seed, boolean mapFeaturesEnabled)
	{
		// The seed reaches the Random; the structures flag is dropped.
		this(world, seed, SURFACE, BiomeDBCUtils.SacredWorldBiome, "SacredWorldLevelSource");
	}

	protected ChunkProviderKai(World world, long seed, int surface, BiomeGenBase biome, String name)
	{
		this.worldObj = world;
		this.random = new Random(seed);
		this.surface = surface;
		this.biome = biome;
		this.name = name;
	}

	@Override
	public boolean func_73149_a(int chunkX, int chunkZ)
	{
		// Every chunk counts as present, since any chunk can be generated on demand.
		return true;
	}

	@Override
	public Chunk func_73154_d(int chunkX, int chunkZ)
	{
		// Same per-chunk seeding as the vanilla generators, so a seed always gives the same floor.
		this.random.setSeed((long)chunkX * 341873128712L + (long)chunkZ * 132897987541L);

		// 65536 = 16 × 16 × 256. Y varies fastest: column (x × 16 + z) × 256, so x 1, z 2, y 10 is
		// slot 4618. Slots above the surface stay null and get no block.
		Block[] blocks = new Block[65536];
		byte[] metas = new byte[65536];
		for (int x = 0; x < 16; ++x)
		{
			for (int z = 0; z < 16; ++z)
			{
				int column = (x * 16 + z) * 256;
				for (int y = 0; y <= this.surface; ++y)
				{
					Block block;
					// Bedrock is tested first, so it overrides every other layer. Y 0 is always
					// bedrock (0 ≤ any roll); y 4 is bedrock only on a roll of 4, one time in
					// five. Because of short-circuit evaluation, the random draw happens only for
					// y below 5.
					if (y < 5 && y <= this.random.nextInt(5))
						block = Blocks.field_150357_h;
					else if (y == this.surface)
						block = this.biome.field_76752_A;
					else if (y > this.surface - 1 - FILLER_DEPTH)
						block = this.biome.field_76753_B;
					else
						block = Blocks.field_150348_b;
					blocks[column + y] = block;
				}
			}
		}

		Chunk chunk = new Chunk(this.worldObj, blocks, metas, chunkX, chunkZ);
		byte[] biomes = chunk.func_76605_m();
		// Each entry is cast to a byte; the biome ids 98 and 100 fit.
		for (int i = 0; i < biomes.length; ++i)
			biomes[i] = (byte)this.biome.field_76756_M;
		// Computes sky light before the chunk is returned.
		chunk.func_76603_b();
		return chunk;
	}

	@Override
	public Chunk func_73158_c(int chunkX, int chunkZ)
	{
		// Loading generates the chunk again and caches nothing.
		return this.func_73154_d(chunkX, chunkZ);
	}

	@Override
	public void func_73153_a(IChunkProvider provider, int chunkX, int chunkZ)
	{
		// Nothing to decorate on the flat floor.
	}

	@Override
	public boolean func_73151_a(boolean saveAll, IProgressUpdate progress)
	{
		// Holds no chunk data of its own, so there is nothing to save.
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
		return this.name;
	}

	@Override
	public List func_73155_a(EnumCreatureType type, int x, int y, int z)
	{
		// Spawns come from the biome's lists. The Sacred World biome clears those lists, so it
		// returns nothing there.
		return this.biome.func_76747_a(type);
	}

	@Override
	public ChunkPosition func_147416_a(World world, String structure, int x, int y, int z)
	{
		// There are no structures to locate.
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
