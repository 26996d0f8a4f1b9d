// Stand-in for Minecraft 1.7.10: a sword item.
package net.minecraft.item;

public class ItemSword extends Item {
    /**
     * Material ignored here.
     */
    public ItemSword(Item.ToolMaterial material) { func_77625_d(1); }
}
