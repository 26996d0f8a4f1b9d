package com.zendarel.dbcadditions.dimensions.worldgen.biomes;

import RalveNor.DragonBC.common.Blocks.BlocksDBC;

/**
 * Biome used for the Universal Arena dimension.
 */
public class UniversalArenaBiome extends BiomeDBCUtils
{
    public UniversalArenaBiome(int id)
    {
        super(id);

        this.func_76735_a("UniversalArena");

        // Match Namek surface blocks
        this.field_76752_A = BlocksDBC.BlockNamekGrass;
        this.field_76753_B = BlocksDBC.BlockNamekDirt;

        // A reasonable temperate-ish default.
        this.func_76732_a(0.8F, 0.9F);
        this.field_76750_F = 0.5F;

        // Clear mob spawn lists.
        this.field_76761_J.clear();
        this.field_76762_K.clear();
        this.field_76755_L.clear();
    }
}
