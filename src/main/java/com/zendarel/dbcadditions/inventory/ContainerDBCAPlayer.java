/*
 * Builds the container for screen 2 and handles shift-clicks between its Potara slots and the
 * player's inventory. The constructor adds slots in a fixed order with the Potara slots first, so
 * every index below potaraSlots is a Potara slot and every later index belongs to the player.
 * func_82846_b uses that split to pick a direction, and moveInto then tops up matching stacks
 * before it fills empty slots. moveInto changes the stack in place, so func_82846_b copies it
 * first to report what it held.
 */
package com.zendarel.dbcadditions.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

/**
 * The extra inventory (GUI 2): one Potara slot (CustomSlot, locked during a Potara fusion) for each
 * slot of the player's DBCAPlayerEProperties inventory, then the player's main inventory and
 * hotbar.
 */
public class ContainerDBCAPlayer extends Container {

    /** Slot positions inside the 176x166 screen; GuiContainerDBCA draws its frames from them. */
    public static final int POTARA_X = 71;
    public static final int POTARA_Y = 26;
    public static final int PLAYER_X = 8;
    public static final int PLAYER_Y = 84;
    public static final int HOTBAR_Y = 142;

    private final IInventory inventory;
    private final int potaraSlots;

    public ContainerDBCAPlayer(IInventory inventory, EntityPlayer player) {
        this.inventory = inventory;
        // Fixed at construction. With p Potara slots, container indices 0..p-1 are Potara, p..p+26
        // are the main inventory and p+27..p+35 are the hotbar.
        this.potaraSlots = inventory.func_70302_i_();
        for (int i = 0; i < this.potaraSlots; i++) {
            // The slots sit 18 pixels apart in one row, so index 0 is at x 71 and index 1 is at x
            // 89.
            func_75146_a(new CustomSlot(inventory, i, POTARA_X + i * 18, POTARA_Y, player));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9..35 are the three main rows. Row 1, column 4 is 4 + 1 * 9 +
                // 9 = 13, drawn at (80, 102).
                func_75146_a(new Slot(player.field_71071_by, column + row * 9 + 9, PLAYER_X + column * 18, PLAYER_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Inventory indices 0..8 form the hotbar. They are added last, so they come after the
            // main rows in container order.
            func_75146_a(new Slot(player.field_71071_by, column, PLAYER_X + column * 18, HOTBAR_Y));
        }
    }

    @Override
    public boolean func_75145_c(EntityPlayer player) {
        return this.inventory.func_70300_a(player);
    }

    /**
     * Shift-click: a Potara slot empties into the player's inventory; a player slot moves what
     * the Potara slots accept into them. Returns the stack as it was when something moved, null
     * when nothing did.
     */
    @Override
    public ItemStack func_82846_b(EntityPlayer player, int index) {
        // An out-of-range index returns null instead of failing on the list lookup.
        if (index < 0 || index >= this.field_75151_b.size()) return null;
        Slot slot = (Slot) this.field_75151_b.get(index);
        ItemStack stack = slot.func_75211_c();
        // A Potara slot cannot be emptied during a fusion.
        if (stack == null || !slot.func_82869_a(player)) return null;

        // Copied before moveInto shrinks the live stack in place, so the caller gets the contents
        // from before the move.
        ItemStack before = stack.func_77946_l();
        // A Potara slot sends its stack to the player's slots, main rows before hotbar. A player
        // slot sends only to the Potara slots and never between the main rows and the hotbar.
        boolean moved = index < this.potaraSlots
                ? moveInto(stack, this.potaraSlots, this.field_75151_b.size())
                : moveInto(stack, 0, this.potaraSlots);
        if (!moved) return null;
        // A stack that moved completely leaves the slot empty rather than holding a zero-size
        // stack. A partial move writes the remainder back.
        slot.func_75215_d(stack.field_77994_a > 0 ? stack : null);
        return before;
    }

    /** Tops up matching stacks first, then fills empty slots, within each slot's own limit. */
    private boolean moveInto(ItemStack stack, int from, int to) {
        boolean moved = false;
        for (int i = from; i < to && stack.field_77994_a > 0; i++) {
            Slot target = (Slot) this.field_75151_b.get(i);
            ItemStack there = target.func_75211_c();
            if (there == null || !sameItem(there, stack) || !target.func_75214_a(stack)) continue;
            // Room is capped by both the slot's limit and the item's own stack limit. With limits
            // 64 and 16, a slot holding 10 takes 6 of a 9-item stack and leaves 3 for later slots.
            int room = Math.min(target.func_75219_a(), there.func_77976_d()) - there.field_77994_a;
            if (room <= 0) continue;
            int amount = Math.min(room, stack.field_77994_a);
            there.field_77994_a += amount;
            stack.field_77994_a -= amount;
            target.func_75215_d(there);
            moved = true;
        }
        // This second pass only looks at empty slots, so matching stacks anywhere in the range are
        // topped up before a new slot is used.
        for (int i = from; i < to && stack.field_77994_a > 0; i++) {
            Slot target = (Slot) this.field_75151_b.get(i);
            if (target.func_75211_c() != null || !target.func_75214_a(stack)) continue;
            // Each empty slot takes at most the smaller of its own limit and the item's stack
            // limit, so a large remainder spreads over several slots.
            int amount = Math.min(Math.min(target.func_75219_a(), stack.func_77976_d()), stack.field_77994_a);
            if (amount <= 0) continue;
            target.func_75215_d(stack.func_77979_a(amount));
            moved = true;
        }
        // True if any amount moved, even when part of the stack stays behind.
        return moved;
    }

    private static boolean sameItem(ItemStack a, ItemStack b) {
        if (a.func_77973_b() != b.func_77973_b() || a.func_77960_j() != b.func_77960_j()) return false;
        // Two stacks match only with the same item, the same damage and equal tags. A null tag
        // matches only another null tag.
        return a.func_77978_p() == null ? b.func_77978_p() == null : a.func_77978_p().equals(b.func_77978_p());
    }
}
