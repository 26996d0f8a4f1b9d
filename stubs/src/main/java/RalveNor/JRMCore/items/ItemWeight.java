// Stand-in for JRMCore: a training weight item (its tooltip adds nothing here).
package RalveNor.JRMCore.items;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public class ItemWeight extends Item {
    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced) {
        float weight = 0.0F; // the stand-in item carries no weight
        list.add("Weight: " + weight);
    }
}
