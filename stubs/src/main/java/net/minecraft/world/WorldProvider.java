// Stand-in for Minecraft 1.7.10: a dimension's settings; sky and light values are plain defaults.
package net.minecraft.world;

import net.minecraft.entity.Entity;
import net.minecraft.util.Vec3;
import net.minecraft.world.biome.WorldChunkManager;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

public abstract class WorldProvider {
    public World field_76579_a;
    public WorldChunkManager field_76578_c;
    public int field_76574_g;

    public final void func_76558_a(World world) {
        this.field_76579_a = world;
        func_76572_b();
    }

    public void setDimension(int dim) { this.field_76574_g = dim; }

    protected void func_76572_b() { field_76578_c = new WorldChunkManager(); }
    public IChunkProvider func_76555_c() { return null; }
    public abstract String func_80007_l();
    public boolean func_76564_j() { return false; }
    /**
     * Returns the raw day fraction here; Minecraft then smooths it with a cosine curve.
     */
    public float func_76563_a(long worldTime, float partialTicks) {
        float f = ((int) (worldTime % 24000L) + partialTicks) / 24000.0F - 0.25F;
        if (f < 0.0F) ++f;
        if (f > 1.0F) --f;
        return f;
    }
    public int func_76559_b(long worldTime) { return (int) (worldTime / 24000L % 8L + 8L) % 8; }
    public boolean func_76567_e() { return true; }
    public float func_76571_f() { return 128.0F; }
    public boolean func_76561_g() { return true; }
    public boolean canDoLightning(Chunk chunk) { return true; }
    public boolean canDoRainSnowIce(Chunk chunk) { return true; }
    /**
     * Fixed values here; Minecraft derives sky colour, daytime and sun and star brightness from
     * the time and weather.
     */
    public Vec3 getSkyColor(Entity cameraEntity, float partialTicks) { return Vec3.func_72443_a(0.0D, 0.0D, 0.0D); }
    public Vec3 drawClouds(float partialTicks) { return Vec3.func_72443_a(1.0D, 1.0D, 1.0D); }
    public String getWelcomeMessage() { return null; }
    public String getDepartMessage() { return null; }
    public boolean isDaytime() { return true; }
    public float getSunBrightness(float partialTicks) { return 1.0F; }
    public float getStarBrightness(float partialTicks) { return 0.0F; }
}
