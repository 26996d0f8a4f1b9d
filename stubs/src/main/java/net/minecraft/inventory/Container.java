// Stand-in for Minecraft 1.7.10: a container that keeps its slots.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;

public abstract class Container {
    public List field_75151_b = new ArrayList();

    protected Slot func_75146_a(Slot slot) {
        field_75151_b.add(slot);
        return slot;
    }

    public Slot func_75139_a(int index) { return (Slot) field_75151_b.get(index); }

    /**
     * Does nothing here; Minecraft sends changed slots to listening players.
     */
    public void func_75142_b() {}

    public abstract boolean func_75145_c(EntityPlayer player);

    /** Shift-click move out of a slot; the base container moves nothing. */
    public net.minecraft.item.ItemStack func_82846_b(EntityPlayer player, int index) { return null; }
}
