/*
 * Checks that the extra inventory kept in DBCAPlayerEProperties moves onto the fresh
 * EntityPlayerMP built for a PlayerEvent.Clone, both after a death (wasDeath true) and without
 * one. cloneOf builds the new entity on the shared server with the original's profile and posts
 * the event, so whatever listens on MinecraftForge.EVENT_BUS does the copying. The test clones the
 * respawned entity a second time, so the second copy has to come from the first clone and not from
 * the original player.
 */
package com.zendarel.dbcadditions.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendarel.dbcadditions.data.DBCAPlayerEProperties;
import com.zendarel.dbcadditions.items.ItemsDBCUtils;

import cpw.mods.fml.common.launcher.SinglePlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The extra (Potara) inventory across the new player entity the game makes on respawn and return from the End. */
public class DBCAPlayerEventsCloneTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        game = SinglePlayer.start(new File("player-clone"));
    }

    /**
     * The event is posted synchronously, so the inventory has already been copied when the clone
     * is returned.
     */
    private static EntityPlayerMP cloneOf(EntityPlayerMP original, boolean wasDeath) {
        EntityPlayerMP clone = new EntityPlayerMP(game.server, game.server.func_71218_a(0), original.func_146103_bH());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(clone, original, wasDeath));
        return clone;
    }

    @Test
    public void respawnAndReturnKeepTheEarrings() {
        IInventory slots = DBCAPlayerEProperties.get(game.player).inventory;
        slots.func_70299_a(0, new ItemStack(ItemsDBCUtils.potara_yellow));
        slots.func_70299_a(1, new ItemStack(ItemsDBCUtils.potara_green));

        EntityPlayerMP respawned = cloneOf(game.player, true);
        IInventory kept = DBCAPlayerEProperties.get(respawned).inventory;
        assertEquals(ItemsDBCUtils.potara_yellow, kept.func_70301_a(0).func_77973_b());
        assertEquals(ItemsDBCUtils.potara_green, kept.func_70301_a(1).func_77973_b());
        // assertNotSame requires each stack to be copied and not shared; a shared stack would let
        // a change on one entity show up on the other.
        assertNotSame(slots.func_70301_a(0), kept.func_70301_a(0));

        // Slot 1 is emptied on the first clone only. The last assert finds green still in the
        // original, which shows the two inventories are separate.
        kept.func_70304_b(1);
        IInventory returned = DBCAPlayerEProperties.get(cloneOf(respawned, false)).inventory;
        assertEquals(ItemsDBCUtils.potara_yellow, returned.func_70301_a(0).func_77973_b());
        assertNull(returned.func_70301_a(1));
        assertEquals(ItemsDBCUtils.potara_green, slots.func_70301_a(1).func_77973_b());
    }
}
