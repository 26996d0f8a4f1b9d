/*
 * Defines the Sacred World biome and the Universal Arena biome as static fields, created when this
 * class first loads. The Sacred World biome keeps the base grass and dirt, which ChunkProviderKai
 * uses for its top and filler layers.
 */
package com.zendarel.dbcadditions.dimensions.worldgen.biomes;

import net.minecraft.world.biome.BiomeGenBase;

/**
 * Base of the mod's biomes, and the single biome of each of its dimensions. The ids match the
 * dimensions they belong to (98 Sacred World of the Kais, 100 Universal Arena).
 */
public class BiomeDBCUtils extends BiomeGenBase
{
    public static final int SACRED_WORLD_ID = 98;
    public static final int UNIVERSAL_ARENA_ID = 100;

    /**
     * Built during class init; the chunk providers read these fields whenever they are
     * constructed.
     */
    public static BiomeGenBase SacredWorldBiome = sacredWorld(new BiomeDBCUtils(SACRED_WORLD_ID));
    public static BiomeGenBase UniversalArenaBiome = new UniversalArenaBiome(UNIVERSAL_ARENA_ID);

    public BiomeDBCUtils(int id)
    {
        super(id);
    }

    /** Grass over dirt (the base biome's surface), mild weather and nothing that spawns. */
    private static BiomeGenBase sacredWorld(BiomeDBCUtils biome)
    {
        biome.func_76735_a("SacredWorld");
        biome.func_76732_a(0.7F, 0.8F);
        // The three lists are emptied, so a spawn lookup against this biome finds no creature of
        // any type.
        biome.field_76761_J.clear();
        biome.field_76762_K.clear();
        biome.field_76755_L.clear();
        return biome;
    }
}
