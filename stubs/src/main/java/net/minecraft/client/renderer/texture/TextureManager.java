// Stand-in for Minecraft 1.7.10: binds textures; does nothing here.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

public class TextureManager {
    public void func_110577_a(ResourceLocation location) {}
    /**
     * No counter is appended and the texture is not registered, so one name always gives one
     * location, unlike Minecraft.
     */
    public ResourceLocation func_110578_a(String name, DynamicTexture texture) { return new ResourceLocation("dynamic/" + name); }
    public void func_147645_c(ResourceLocation location) {}
}
