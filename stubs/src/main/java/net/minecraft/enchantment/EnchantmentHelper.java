// Stand-in for Minecraft 1.7.10: enchantment helpers; stacks here carry no enchantments.
package net.minecraft.enchantment;

import net.minecraft.entity.EnumCreatureAttribute;
import net.minecraft.item.ItemStack;

public class EnchantmentHelper {
    public static float func_152377_a(ItemStack stack, EnumCreatureAttribute attribute) { return 0.0F; }
}
