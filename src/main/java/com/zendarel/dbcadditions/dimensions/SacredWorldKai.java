/*
 * Defines dimension 98: one fixed biome, terrain from ChunkProviderKai, no weather, and sky values
 * that do not change with time. Each override returns a constant, except the biome and terrain
 * setup and star brightness, which scales the base value.
 */
package com.zendarel.dbcadditions.dimensions;

import com.zendarel.dbcadditions.dimensions.chunkprovider.ChunkProviderKai;
import com.zendarel.dbcadditions.dimensions.worldgen.biomes.BiomeDBCUtils;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.entity.Entity;
import net.minecraft.util.Vec3;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.biome.WorldChunkManagerHell;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

public class SacredWorldKai extends WorldProvider
{
	/**
	 * Public so other code can refer to this dimension by number; func_76572_b also copies it into
	 * field_76574_g.
	 */
	public static final int dimensionID = 98;

	@Override
    public boolean func_76564_j()
	{
		return false;
	}

	@Override
	public boolean canDoLightning(Chunk chunk)
	{
		return false;
	}

	@Override
	public boolean canDoRainSnowIce(Chunk chunk)
	{
		return false;
	}

    public float setSunSize()
	{
		return 0.1f;
	}

	public String getSunTexture() {
		return "jinryuudragonbc:moon.png";
	}

	/**
	 * Ignores both arguments, so this stays 0.2 at every tick and partial tick.
	 */
	@Override
    public float func_76563_a(long p_76563_1_, float p_76563_3_)
	{
		return 0.2f;
	}

	@Override
    public String func_80007_l()
	{
		return "sacredworld";
	}

	@Override
    public boolean func_76567_e()
	{
		return false;
	}

	/**
	 * Same color for every camera entity and frame: components 0.59, 0.5 and 0.72.
	 */
	@Override
	public Vec3 getSkyColor(Entity cameraEntity, float partialTicks)
	{
		return Vec3.func_72443_a(0.59D, 0.5D, 0.72D);
	}

	@Override
    public float func_76571_f()
	{
		return 5000.0F;
	}

	@Override
    protected void func_76572_b()
	{
		// WorldChunkManagerHell reports the one biome it is given at every position, so the whole
		// dimension is a single biome.
		this.field_76578_c = new WorldChunkManagerHell(BiomeDBCUtils.SacredWorldBiome, this.field_76574_g);
		/*Adds biome to the dimension*/
		this.field_76574_g=dimensionID;
		/*id*/
	}

	@Override
    public IChunkProvider func_76555_c()
	{
		// The false argument is fixed for every world this provider creates.
		return new ChunkProviderKai(this.field_76579_a, this.field_76579_a.func_72905_C(), false);
	}

	@SideOnly(Side.CLIENT)
	@Override
	public String getWelcomeMessage()
	{
		return "Entering Sacred World of Kais";
	}

	@SideOnly(Side.CLIENT)
	@Override
	public String getDepartMessage()
	{
		return "Leaving Sacred World of Kais";
	}

	@Override
	public Vec3 drawClouds(float partialTicks){
		return super.drawClouds(partialTicks);
	}

	@Override
	public boolean func_76561_g()
	{
		return true;
	}

	@Override
	public boolean isDaytime()
	{
		return true;
	}

	@Override
	public float getSunBrightness(float partialTicks)
	{
		return super.getSunBrightness(partialTicks);
	}

	@Override
	public float getStarBrightness(float partialTicks)
	{
		// Three times whatever the base provider computes; a base of 0.25 becomes 0.75.
		return super.getStarBrightness(partialTicks)*3;

	}

	/**
	 * Returns 0 whatever long value is passed in.
	 */
	@Override
    public int func_76559_b(long p_76559_1_)
	{
		return 0;
	}

}
