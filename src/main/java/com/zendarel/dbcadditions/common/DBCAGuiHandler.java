/*
 * Maps GUI ids to screen objects for the platform's GUI handler. On the server it builds
 * containers for the player-inventory and form-editor ids. On the client it hands every id to a
 * client factory found by name, so this class links to no client GUI class directly.
 */
package com.zendarel.dbcadditions.common;

import com.zendarel.dbcadditions.data.DBCAPlayerEProperties;
import com.zendarel.dbcadditions.inventory.ContainerCustomFormEditor;
import com.zendarel.dbcadditions.inventory.ContainerDBCAPlayer;

import cpw.mods.fml.common.network.IGuiHandler;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public final class DBCAGuiHandler implements IGuiHandler {
    public static final int GUI_CONTAINER = 2;
    public static final int GUI_TALK_START = 3;
    public static final int GUI_CUSTOM_FORM_EDITOR = 10000;

    @Override
    public Object getServerGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        // On the server, any id other than these two, GUI_TALK_START included, yields null and
        // opens no container.
        if (id == GUI_CONTAINER) {
            return new ContainerDBCAPlayer(DBCAPlayerEProperties.get(player).inventory, player);
        }

        if (id == GUI_CUSTOM_FORM_EDITOR) {
            return new ContainerCustomFormEditor();
        }

        return null;
    }

    @Override
    public Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        // Reflection wraps every failure in one IllegalStateException that names the id, including
        // a missing factory class or method and an exception thrown inside create.
        try {
            Class<?> factory = Class.forName("com.zendarel.dbcadditions.client.gui.DBCAClientGuiFactory");
            return factory.getMethod("create", Integer.TYPE, EntityPlayer.class, World.class, Integer.TYPE, Integer.TYPE, Integer.TYPE)
                    .invoke(null, id, player, world, x, y, z);
        } catch (Throwable t) {
            throw new IllegalStateException("Could not create DBCAdditions client GUI " + id, t);
        }
    }
}
