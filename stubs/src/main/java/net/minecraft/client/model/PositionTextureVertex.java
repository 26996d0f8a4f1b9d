// Stand-in for Minecraft 1.7.10: a vertex with texture coordinates.
package net.minecraft.client.model;

import net.minecraft.util.Vec3;

public class PositionTextureVertex {
    public Vec3 field_78243_a;
    public float field_78241_b;
    public float field_78242_c;

    public PositionTextureVertex(float x, float y, float z, float u, float v) {
        this.field_78243_a = Vec3.func_72443_a(x, y, z);
        this.field_78241_b = u;
        this.field_78242_c = v;
    }
}
