// Stand-in for JRMCore: a training weight item; its weight is kept in the stack's NBT.
package RalveNor.JRMCore.items;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public class ItemWeight extends Item {
    /** The weight that JRMCoreH.addItemWeightStats gave this stack; 0 for none. */
    public static float weight(ItemStack stack) {
        return stack.field_77990_d == null ? 0F : stack.field_77990_d.func_74760_g("Weight");
    }

    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced) {
        float weight = weight(stack);
        list.add("Weight: " + weight);
    }
}
