// Stand-in for Minecraft 1.7.10: the biped renderer and its armor texture lookup.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.Entity;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

public class RenderBiped extends RenderLiving {
    public RenderBiped(ModelBiped model, float shadowSize) { super(model, shadowSize); }

    /**
     * Unlike Forge, no item is asked for its own armor texture and nothing is cached.
     */
    public static ResourceLocation getArmorResource(Entity entity, ItemStack stack, int slot, String type) {
        String material = stack.func_77973_b() instanceof ItemArmor ? ((ItemArmor) stack.func_77973_b()).func_82812_d().name().toLowerCase() : "iron";
        return new ResourceLocation("minecraft", "textures/models/armor/" + material + "_layer_" + (slot == 2 ? 2 : 1)
                + (type == null ? "" : "_" + type) + ".png");
    }
}
