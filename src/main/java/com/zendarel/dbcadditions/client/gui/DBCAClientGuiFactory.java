/*
 * Maps a GUI ID to a client-side screen object, returning null for IDs with no screen.
 */
package com.zendarel.dbcadditions.client.gui;

import com.zendarel.dbcadditions.data.DBCAPlayerEProperties;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public final class DBCAClientGuiFactory {

    private DBCAClientGuiFactory() {
    }

    public static Object create(int ID, EntityPlayer entityPlayer, World world, int x, int y, int z) {
        // 10000 is tested before the >= 3 branch, which would otherwise catch it. Other IDs of 3
        // or more open DBCATalk, while 0, 1 and negatives give null.
        if (ID == 2) {
            return new GuiContainerDBCA(entityPlayer, entityPlayer.field_71071_by, DBCAPlayerEProperties.get(entityPlayer).inventory);
        } else if (ID == 10000) {
            // Custom form editor GUI
            return new GuiCustomFormEditor();
        } else if (ID >= 3) {
            return new DBCATalk(ID, world, x, y, z);
        }
        return null;
    }

}
