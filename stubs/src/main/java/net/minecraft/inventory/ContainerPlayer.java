// Stand-in for Minecraft 1.7.10: the player's own inventory container (main and armor slots).
package net.minecraft.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;

public class ContainerPlayer extends Container {
    public ContainerPlayer(InventoryPlayer inventory, boolean localWorld, EntityPlayer player) {
        // Slot n is inventory slot n, unlike Minecraft's crafting-first layout.
        for (int i = 0; i < inventory.func_70302_i_(); i++) func_75146_a(new Slot(inventory, i, 0, 0));
    }

    public boolean func_75145_c(EntityPlayer player) { return true; }
}
