// Stand-in for Minecraft 1.7.10: the renderer of living entities; draws nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ModelBase;

public abstract class RendererLivingEntity extends Render {
    /**
     * Both arguments are ignored here, unlike Minecraft, which stores the model and shadow size.
     */
    public RendererLivingEntity(ModelBase model, float shadowSize) {}
}
