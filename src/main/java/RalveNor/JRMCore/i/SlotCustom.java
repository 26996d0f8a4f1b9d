/*
 * Inventory slot whose accepted item type depends on its index: 0 takes ItemWeight, 1
 * ItemBodysuit, 2 ItemHeadwear, 3 to 10 ItemVanity, and any other index takes nothing.
 */
package RalveNor.JRMCore.i;

import RalveNor.JRMCore.items.ItemBodysuit;
import RalveNor.JRMCore.items.ItemHeadwear;
import RalveNor.JRMCore.items.ItemVanity;
import RalveNor.JRMCore.items.ItemWeight;

import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

public class SlotCustom extends Slot {
    public SlotCustom(IInventory inventory, int slotIndex, int x, int y) {
        super(inventory, slotIndex, x, y);
    }

    /**
     * Tests the item from func_77973_b against the class for this slot's index. For example, an
     * ItemVanity fits at index 7 but is refused at index 11 or index 2.
     */
    public boolean func_75214_a(ItemStack stack) {
        return getSlotIndex() == 0
        		? stack.func_77973_b() instanceof ItemWeight 
        		: ((getSlotIndex() == 1)
        			? stack.func_77973_b() instanceof ItemBodysuit
        			: ((getSlotIndex() == 2)
                		? stack.func_77973_b() instanceof ItemHeadwear
                		: (getSlotIndex() < 3 || getSlotIndex() > 10)
                			? false
                			: stack.func_77973_b() instanceof ItemVanity)
        			);
    }
}
