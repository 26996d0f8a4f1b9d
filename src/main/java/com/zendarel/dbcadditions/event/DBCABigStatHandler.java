/*
 * Attaches a set of values to every player entity and keeps that player's client up to date with
 * them. Values are registered when a player entity is built and carried from the old entity to the
 * new one on clone. A sync packet goes to the server-side player on clone, login and respawn.
 */
package com.zendarel.dbcadditions.event;

import com.zendarel.dbcadditions.data.DBCABigProps;
import com.zendarel.dbcadditions.packets.DBUPacketBigSync;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class DBCABigStatHandler {

    @SubscribeEvent
    public void onEntityConstructing(EntityEvent.EntityConstructing event) {
        // The check also catches client-side players, so both entities in onClone have properties
        // that get can find.
        if (event.entity instanceof EntityPlayer) {
            DBCABigProps.register((EntityPlayer) event.entity);
        }
    }

    @SubscribeEvent
    public void onClone(net.minecraftforge.event.entity.player.PlayerEvent.Clone event) {
        DBCABigProps old = DBCABigProps.get(event.original);
        DBCABigProps fresh = DBCABigProps.get(event.entityPlayer);
        // If either entity has no registered properties, nothing is copied and the new entity
        // keeps its own values.
        if (old != null && fresh != null) {
            fresh.setAll(old.getValues());
        }
        // Only server-side players get a packet, because syncTo takes an EntityPlayerMP.
        if (event.entityPlayer instanceof EntityPlayerMP) {
            DBUPacketBigSync.syncTo((EntityPlayerMP) event.entityPlayer);
        }
    }

    @SubscribeEvent
    public void onLogin(cpw.mods.fml.common.gameevent.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            DBUPacketBigSync.syncTo((EntityPlayerMP) event.player);
        }
    }

    @SubscribeEvent
    public void onRespawn(cpw.mods.fml.common.gameevent.PlayerEvent.PlayerRespawnEvent event) {
        // Fired after the client has been told to recreate its player, so the values land on the new entity.
        if (event.player instanceof EntityPlayerMP) {
            DBUPacketBigSync.syncTo((EntityPlayerMP) event.player);
        }
    }
}
