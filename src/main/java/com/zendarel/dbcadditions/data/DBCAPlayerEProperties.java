/*
 * Attaches a two-slot inventory to each player through Forge's extended entity properties, all
 * under one name that register, get and the saved NBT share. register must run before get can
 * return anything. copy gives a new instance copies of another's stacks. saveNBTData writes only
 * the occupied slots, each with its index. loadNBTData empties both slots and then puts each
 * stored stack back by index. PotaraInventory holds the stacks, limits each slot to one item and
 * accepts only Potara items as valid.
 */
package com.zendarel.dbcadditions.data;

import com.zendarel.dbcadditions.items.ItemPotara;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.World;
import net.minecraftforge.common.IExtendedEntityProperties;

/**
 * The player's extra inventory: two Potara earring slots (0 and 1), one item each. Saved with the
 * player under "DBCAPlayerInventory".
 */
public class DBCAPlayerEProperties implements IExtendedEntityProperties {
    private static final String NAME = "DBCAPlayerInventory";
    private static final int SIZE = 2;

    public final IInventory inventory = new PotaraInventory();

    public static DBCAPlayerEProperties get(EntityPlayer player) {
        // Null when no properties are registered under this name for the player.
        return player == null ? null : (DBCAPlayerEProperties) player.getExtendedProperties(NAME);
    }

    public static void register(EntityPlayer player) {
        player.registerExtendedProperties(NAME, new DBCAPlayerEProperties());
    }

    /** Takes over the other player's items (clone on respawn or dimension change). */
    public void copy(DBCAPlayerEProperties other) {
        for (int slot = 0; slot < SIZE; slot++) {
            ItemStack stack = other.inventory.func_70301_a(slot);
            // Stacks are copied, so the two players never share an ItemStack object.
            inventory.func_70299_a(slot, stack == null ? null : stack.func_77946_l());
        }
    }

    @Override
    public void saveNBTData(NBTTagCompound compound) {
        NBTTagList items = new NBTTagList();
        for (int slot = 0; slot < SIZE; slot++) {
            ItemStack stack = inventory.func_70301_a(slot);
            // Empty slots are left out of the list; on load they stay null.
            if (stack == null) continue;
            NBTTagCompound tag = new NBTTagCompound();
            tag.func_74774_a("Slot", (byte) slot);
            stack.func_77955_b(tag);
            items.func_74742_a(tag);
        }
        NBTTagCompound data = new NBTTagCompound();
        data.func_74782_a("Items", items);
        compound.func_74782_a(NAME, data);
    }

    @Override
    public void loadNBTData(NBTTagCompound compound) {
        // Tag type 10 is compound. A missing compound or list reads as empty, so loading then only
        // clears the slots.
        NBTTagList items = compound.func_74775_l(NAME).func_150295_c("Items", 10);
        // Both slots are cleared first, so a slot absent from the saved list ends up empty rather
        // than keeping an old stack.
        for (int slot = 0; slot < SIZE; slot++) inventory.func_70299_a(slot, null);
        for (int i = 0; i < items.func_74745_c(); i++) {
            NBTTagCompound tag = items.func_150305_b(i);
            // Masking reads the stored byte as 0 to 255, so a negative byte fails the range test
            // instead of becoming a negative index.
            int slot = tag.func_74771_c("Slot") & 0xFF;
            if (slot < SIZE) inventory.func_70299_a(slot, ItemStack.func_77949_a(tag));
        }
    }

    @Override
    public void init(Entity entity, World world) {
    }

    private static final class PotaraInventory implements IInventory {
        /**
         * A null element marks an empty slot.
         */
        private final ItemStack[] slots = new ItemStack[SIZE];

        @Override
        public int func_70302_i_() {
            return SIZE;
        }

        @Override
        public ItemStack func_70301_a(int slot) {
            // An out-of-range slot reads as null instead of throwing.
            return slot >= 0 && slot < SIZE ? slots[slot] : null;
        }

        @Override
        public ItemStack func_70298_a(int slot, int amount) {
            // A slot holds a single item, so any positive amount takes all of it.
            ItemStack stack = func_70301_a(slot);
            // An amount of 0 or less takes nothing and leaves the slot as it is.
            if (stack == null || amount <= 0) return null;
            slots[slot] = null;
            func_70296_d();
            return stack;
        }

        @Override
        public ItemStack func_70304_b(int slot) {
            ItemStack stack = func_70301_a(slot);
            // The stack is removed without calling the dirty hook, which is empty in this class
            // anyway.
            if (stack != null) slots[slot] = null;
            return stack;
        }

        @Override
        public void func_70299_a(int slot, ItemStack stack) {
            if (slot < 0 || slot >= SIZE) return;
            // A stack above the limit of 1 is cut down in place, so the caller's stack object is
            // changed too.
            if (stack != null && stack.field_77994_a > func_70297_j_()) stack.field_77994_a = func_70297_j_();
            slots[slot] = stack;
            func_70296_d();
        }

        @Override
        public String func_145825_b() {
            return "container.dbcadditions.potara";
        }

        @Override
        public boolean func_145818_k_() {
            // No custom name, so the fixed translation key above serves as the name.
            return false;
        }

        @Override
        public int func_70297_j_() {
            return 1;
        }

        @Override
        public void func_70296_d() {
        }

        @Override
        public boolean func_70300_a(EntityPlayer player) {
            // Any player may use the inventory.
            return true;
        }

        @Override
        public void func_70295_k_() {
        }

        @Override
        public void func_70305_f() {
        }

        @Override
        public boolean func_94041_b(int slot, ItemStack stack) {
            // Only Potara items are reported valid, and only for slots 0 and 1.
            return slot >= 0 && slot < SIZE && stack != null && stack.func_77973_b() instanceof ItemPotara;
        }
    }
}
