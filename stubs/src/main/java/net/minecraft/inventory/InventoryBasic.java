// Stand-in for Minecraft 1.7.10: a plain inventory that keeps its stacks.
package net.minecraft.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class InventoryBasic implements IInventory {
    private final String name;
    private final boolean hasCustomName;
    private final ItemStack[] stacks;

    public InventoryBasic(String name, boolean hasCustomName, int size) {
        this.name = name;
        this.hasCustomName = hasCustomName;
        this.stacks = new ItemStack[size];
    }

    public int func_70302_i_() { return stacks.length; }
    public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < stacks.length ? stacks[slot] : null; }

    public ItemStack func_70298_a(int slot, int amount) {
        ItemStack s = func_70301_a(slot);
        if (s == null) return null;
        if (s.field_77994_a <= amount) {
            stacks[slot] = null;
            func_70296_d();
            return s;
        }
        ItemStack part = s.func_77946_l();
        part.field_77994_a = amount;
        s.field_77994_a -= amount;
        func_70296_d();
        return part;
    }

    public ItemStack func_70304_b(int slot) {
        ItemStack s = func_70301_a(slot);
        if (s != null) stacks[slot] = null;
        return s;
    }

    public void func_70299_a(int slot, ItemStack stack) {
        stacks[slot] = stack;
        if (stack != null && stack.field_77994_a > func_70297_j_()) stack.field_77994_a = func_70297_j_();
        func_70296_d();
    }

    public String func_145825_b() { return name; }
    public boolean func_145818_k_() { return hasCustomName; }
    public int func_70297_j_() { return 64; }
    /**
     * Does nothing here; Minecraft notifies its registered change listeners.
     */
    public void func_70296_d() {}
    public boolean func_70300_a(EntityPlayer player) { return true; }
    public void func_70295_k_() {}
    public void func_70305_f() {}
    public boolean func_94041_b(int slot, ItemStack stack) { return true; }
}
