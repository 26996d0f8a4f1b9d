// Stand-in for Minecraft 1.7.10: the player renderer; draws nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ModelBiped;

public class RenderPlayer extends RendererLivingEntity {
    public RenderPlayer() { super(new ModelBiped(0.0F), 0.5F); }
}
