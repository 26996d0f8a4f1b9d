// Stand-in for Minecraft 1.7.10: a model made of boxes.
package net.minecraft.client.model;

public abstract class ModelBase {
    public float field_78095_p;
    public boolean field_78093_q;
    public boolean field_78091_s = true;
    public int field_78090_t = 64;
    public int field_78089_u = 32;
}
