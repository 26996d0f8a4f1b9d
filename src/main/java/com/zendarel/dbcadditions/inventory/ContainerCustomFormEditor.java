package com.zendarel.dbcadditions.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.Container;

/**
 * Slotless container backing the custom form editor GUI; usable while the
 * player is alive.
 */
public final class ContainerCustomFormEditor extends Container {
    /**
     * The editor stays usable only while the player exists and is alive.
     */
    @Override
    public boolean func_75145_c(EntityPlayer player) {
        return player != null && player.func_70089_S();
    }
}
