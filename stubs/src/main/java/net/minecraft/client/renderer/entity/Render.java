// Stand-in for Minecraft 1.7.10: an entity renderer (draws nothing).
package net.minecraft.client.renderer.entity;

import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

public abstract class Render {
    public void func_76986_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {}
    /**
     * Returns null here; Minecraft leaves this abstract.
     */
    protected ResourceLocation func_110775_a(Entity entity) { return null; }
    protected void func_110776_a(ResourceLocation location) {}
}
