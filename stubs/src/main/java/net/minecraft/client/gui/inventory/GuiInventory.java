// Stand-in for Minecraft 1.7.10: the player inventory screen; only its entity-drawing helper, which draws nothing.
package net.minecraft.client.gui.inventory;

import net.minecraft.entity.EntityLivingBase;

public class GuiInventory {
    public static void func_147046_a(int x, int y, int scale, float yaw, float pitch, EntityLivingBase entity) {}
}
