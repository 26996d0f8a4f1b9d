// Stand-in for Minecraft 1.7.10: what kind of world a dimension is.
package net.minecraft.world;

public abstract class WorldProvider {
    public World field_76579_a;
    public int field_76574_g;

    public abstract String func_80007_l();
}
