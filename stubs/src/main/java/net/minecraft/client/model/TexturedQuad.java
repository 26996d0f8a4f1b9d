// Stand-in for Minecraft 1.7.10: one face of a model box.
package net.minecraft.client.model;

public class TexturedQuad {
    public PositionTextureVertex[] field_78239_a;

    public TexturedQuad(PositionTextureVertex[] vertices) { this.field_78239_a = vertices; }
}
