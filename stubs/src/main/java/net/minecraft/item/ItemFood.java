// Stand-in for Minecraft 1.7.10: a food item.
package net.minecraft.item;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class ItemFood extends Item {
    /**
     * Heal amount, saturation and the wolf flag are all dropped here.
     */
    public ItemFood(int healAmount, float saturationModifier, boolean isWolfsFavoriteMeat) {}

    public ItemFood(int healAmount, boolean isWolfsFavoriteMeat) { this(healAmount, 0.6F, isWolfsFavoriteMeat); }

    protected void func_77849_c(ItemStack stack, World world, EntityPlayer player) {}
}
