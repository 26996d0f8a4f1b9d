// Stand-in for Minecraft 1.7.10: the server side of an open inventory screen.
package net.minecraft.inventory;

import net.minecraft.entity.player.EntityPlayer;

public abstract class Container {
    public int field_75152_c;

    public abstract boolean func_75145_c(EntityPlayer player);
}
