/*
 * Drives the extra inventory screen through its key binding and checks the rules of the Potara
 * slots on both sides. press() sets the key down and up and runs the game, so the press is handled
 * and the server opens ContainerDBCAPlayer while the client shows GuiContainerDBCA. The second
 * test empties both Potara slots, checks what they accept, shift-clicks earrings in from the
 * hotbar, then locks the slots with a Potara fusion and unlocks them when the fusion ends.
 */
package com.zendarel.dbcadditions.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.DBCAKeys;
import com.zendarel.dbcadditions.client.gui.GuiContainerDBCA;
import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.DBCAPlayerEProperties;
import com.zendarel.dbcadditions.data.PotaraFusionService;
import com.zendarel.dbcadditions.items.ItemsDBCUtils;

import cpw.mods.fml.common.launcher.SinglePlayer;

import java.io.File;

import net.minecraft.client.settings.KeyBinding;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

import org.junit.BeforeClass;
import org.junit.Test;

/** The extra inventory key (GUI 2) and the rules of its Potara slots. */
public class PotaraInventoryKeyTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        game = SinglePlayer.start(new File("potara-inventory-key"));
    }

    private static void press(KeyBinding key) {
        KeyBinding.func_74510_a(key.func_151463_i(), true);
        // Both key states are set before the run, which counts as a single press.
        KeyBinding.func_74510_a(key.func_151463_i(), false);
        game.run("");
    }

    @Test
    public void inventoryKeyOpensTheContainerOnTheServerAndItsScreenOnTheClient() {
        press(DBCAKeys.INVENTORY);
        assertTrue(game.player.field_71070_bA instanceof ContainerDBCAPlayer);
        assertTrue(game.mc.field_71462_r instanceof GuiContainerDBCA);
        // 2 Potara slots + 27 main + 9 hotbar = 38 slots.
        Container server = game.player.field_71070_bA;
        // Two Potara slots over the player's extra inventory, then 27 main slots and the hotbar.
        assertEquals(38, server.field_75151_b.size());
        ItemStack earring = new ItemStack(ItemsDBCUtils.potara_green);
        server.func_75139_a(0).func_75215_d(earring);
        // Potara slot 0 writes straight into the player's extra inventory, with the very same
        // stack object.
        assertSame(earring, DBCAPlayerEProperties.get(game.player).inventory.func_70301_a(0));
    }

    @Test
    public void potaraSlotsTakeOneEarringEachAndLockDuringAFusion() {
        press(DBCAKeys.INVENTORY);
        ContainerDBCAPlayer container = (ContainerDBCAPlayer) game.player.field_71070_bA;
        Slot potara = container.func_75139_a(0);
        potara.func_75215_d(null);
        container.func_75139_a(1).func_75215_d(null);
        // A plain new Item is refused; a Potara earring is accepted.
        assertFalse(potara.func_75214_a(new ItemStack(new Item())));
        assertTrue(potara.func_75214_a(new ItemStack(ItemsDBCUtils.potara_red)));

        // Shift-click on the hotbar's first slot (container index 2 + 27) puts one earring into
        // each Potara slot; once both are full, nothing moves.
        ItemStack[] hotbar = game.player.field_71071_by.field_70462_a;
        hotbar[0] = new ItemStack(ItemsDBCUtils.potara_red, 2);
        hotbar[1] = new ItemStack(ItemsDBCUtils.potara_red, 1);
        // The shift-click returns the stack as it was before the move (2 earrings). It empties
        // hotbar slot 0 and leaves one earring in each Potara slot.
        assertEquals(2, container.func_82846_b(game.player, 29).field_77994_a);
        assertNull(hotbar[0]);
        assertEquals(1, potara.func_75211_c().field_77994_a);
        assertEquals(1, container.func_75139_a(1).func_75211_c().field_77994_a);
        // Index 30 is hotbar slot 1. With both Potara slots full nothing moves, so the result is
        // null.
        assertNull(container.func_82846_b(game.player, 30));

        // A Potara fusion (JRMCore fused, the mod's flag set) locks the slots on the server, and
        // on the client once it is told.
        JRMCoreH.StusEfcts(10, game.player, true);
        // Both the JRMCore status and the mod's own flag are set, and the client is told
        // explicitly, so the lock can be checked on both sides.
        DBCAPlayer.get(game.player).setPotaraFusion(true);
        PotaraFusionService.syncClientState(game.player, true);
        game.run("");
        assertFalse(potara.func_82869_a(game.player));
        assertFalse(potara.func_75214_a(new ItemStack(ItemsDBCUtils.potara_red)));
        // A locked slot can be neither taken from nor shift-clicked, so the earring stays in
        // place.
        assertNull(container.func_82846_b(game.player, 0));
        Slot client = ((GuiContainerDBCA) game.mc.field_71462_r).field_147002_h.func_75139_a(0);
        assertFalse(client.func_82869_a(game.mc.field_71439_g));

        // The fusion ends: the next tick clears the flag and tells the client.
        JRMCoreH.StusEfcts(10, game.player, false);
        game.run("");
        assertTrue(client.func_82869_a(game.mc.field_71439_g));
        // Once unlocked, shift-clicking slot 0 moves its earring back to hotbar slot 1, which then
        // holds 2.
        assertEquals(1, container.func_82846_b(game.player, 0).field_77994_a);
        assertNull(potara.func_75211_c());
        assertEquals(2, hotbar[1].field_77994_a);
    }
}
