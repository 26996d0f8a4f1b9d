// Stand-in for Minecraft 1.7.10: a biome with its id, name, surface blocks, climate and spawn lists.
package net.minecraft.world.biome;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.entity.EnumCreatureType;
import net.minecraft.init.Blocks;

public class BiomeGenBase {
    public final int field_76756_M;
    public String field_76791_y;
    public Block field_76752_A = Blocks.field_150349_c;
    public Block field_76753_B = Blocks.field_150346_d;
    public float field_76750_F = 0.5F;
    public float field_76751_G = 0.5F;
    protected List field_76761_J = new ArrayList();
    protected List field_76762_K = new ArrayList();
    protected List field_76755_L = new ArrayList();
    protected List field_82914_M = new ArrayList();

    /**
     * Registers nothing and leaves the spawn lists empty here; Minecraft's constructor puts the
     * biome in its biome array and adds default creature and monster spawns.
     */
    public BiomeGenBase(int id) {
        this.field_76756_M = id;
    }

    public BiomeGenBase func_76735_a(String name) {
        this.field_76791_y = name;
        return this;
    }

    public BiomeGenBase func_76732_a(float temperature, float rainfall) {
        this.field_76750_F = temperature;
        this.field_76751_G = rainfall;
        return this;
    }

    public List func_76747_a(EnumCreatureType type) {
        switch (type) {
            case monster: return field_76761_J;
            case creature: return field_76762_K;
            case waterCreature: return field_76755_L;
            default: return field_82914_M;
        }
    }
}
