// Stand-in for Minecraft 1.7.10: a player's inventory (36 main slots, then 4 armor slots).
package net.minecraft.entity.player;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class InventoryPlayer implements IInventory {
    public final EntityPlayer field_70458_d;
    public ItemStack[] field_70462_a = new ItemStack[36];
    public ItemStack[] field_70460_b = new ItemStack[4];
    public int field_70461_c;

    public InventoryPlayer(EntityPlayer player) { this.field_70458_d = player; }

    public ItemStack func_70448_g() { return field_70461_c >= 0 && field_70461_c < 9 ? field_70462_a[field_70461_c] : null; }
    public ItemStack func_70440_f(int slot) { return field_70460_b[slot]; }

    public boolean func_70441_a(ItemStack stack) {
        if (stack == null || stack.field_77994_a == 0) return false;
        for (int i = 0; i < field_70462_a.length && stack.field_77994_a > 0; i++) {
            ItemStack s = field_70462_a[i];
            if (s != null && s.func_77973_b() == stack.func_77973_b() && s.func_77960_j() == stack.func_77960_j()
                    && (s.field_77990_d == null ? stack.field_77990_d == null : s.field_77990_d.equals(stack.field_77990_d))) {
                int move = Math.min(stack.field_77994_a, Math.min(s.func_77976_d(), func_70297_j_()) - s.field_77994_a);
                if (move > 0) {
                    s.field_77994_a += move;
                    stack.field_77994_a -= move;
                }
            }
        }
        for (int i = 0; i < field_70462_a.length && stack.field_77994_a > 0; i++) {
            if (field_70462_a[i] == null) {
                ItemStack put = stack.func_77946_l();
                put.field_77994_a = Math.min(stack.field_77994_a, Math.min(stack.func_77976_d(), func_70297_j_()));
                field_70462_a[i] = put;
                stack.field_77994_a -= put.field_77994_a;
            }
        }
        // True only when everything fit; Minecraft returns true once any items moved, and creative
        // players absorb the rest.
        return stack.field_77994_a == 0;
    }

    private ItemStack[] arrayFor(int slot) { return slot < field_70462_a.length ? field_70462_a : field_70460_b; }
    private int indexFor(int slot) { return slot < field_70462_a.length ? slot : slot - field_70462_a.length; }

    public int func_70302_i_() { return field_70462_a.length + field_70460_b.length; }
    public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < func_70302_i_() ? arrayFor(slot)[indexFor(slot)] : null; }

    public ItemStack func_70298_a(int slot, int amount) {
        ItemStack s = func_70301_a(slot);
        if (s == null) return null;
        if (s.field_77994_a <= amount) {
            arrayFor(slot)[indexFor(slot)] = null;
            return s;
        }
        ItemStack part = s.func_77946_l();
        part.field_77994_a = amount;
        s.field_77994_a -= amount;
        return part;
    }

    public ItemStack func_70304_b(int slot) {
        ItemStack s = func_70301_a(slot);
        if (s != null) arrayFor(slot)[indexFor(slot)] = null;
        return s;
    }

    public void func_70299_a(int slot, ItemStack stack) { arrayFor(slot)[indexFor(slot)] = stack; }
    public String func_145825_b() { return "container.inventory"; }
    public boolean func_145818_k_() { return false; }
    public int func_70297_j_() { return 64; }
    public void func_70296_d() {}
    /**
     * No distance check here; Minecraft also requires the player to be within eight blocks.
     */
    public boolean func_70300_a(EntityPlayer player) { return !field_70458_d.field_70128_L; }
    public void func_70295_k_() {}
    public void func_70305_f() {}
    public boolean func_94041_b(int slot, ItemStack stack) { return true; }
}
