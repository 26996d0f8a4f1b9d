// Stand-in for Minecraft 1.7.10: one slot of a container over an inventory.
package net.minecraft.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class Slot {
    private final IInventory inventory;
    private final int slotIndex;

    /**
     * x and y are ignored here; Minecraft keeps them to draw the slot.
     */
    public Slot(IInventory inventory, int index, int x, int y) {
        this.inventory = inventory;
        this.slotIndex = index;
    }

    public boolean func_75214_a(ItemStack stack) { return true; }
    public ItemStack func_75211_c() { return inventory.func_70301_a(slotIndex); }

    public void func_75215_d(ItemStack stack) {
        inventory.func_70299_a(slotIndex, stack);
        inventory.func_70296_d();
    }

    public int func_75219_a() { return inventory.func_70297_j_(); }
    public boolean func_82869_a(EntityPlayer player) { return true; }
    public int getSlotIndex() { return slotIndex; }
}
