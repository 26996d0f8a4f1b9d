/*
 * Starts a single-player game with a second player on the server, then drives a JRMCore fusion
 * between them by setting status effect 10 and the jrmcFuzion record by hand. Each run posts a
 * tick for the partner and lets the game tick. The test then checks the Potara flag, the rewritten
 * record, the client-side fusion state and both hair colour codes. Potara on one player must leave
 * the fusion plain; on both, the hair is blended until the fusion ends.
 */
package com.zendarel.dbcadditions.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import RalveNor.JRMCore.JRMCoreH;

import com.mojang.authlib.GameProfile;
import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.hair.HairColorHelper;
import com.zendarel.dbcadditions.hair.HairColorRetriever;
import com.zendarel.dbcadditions.items.ItemsDBCUtils;
import com.zendarel.dbcadditions.utils.DataUtils;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.launcher.SinglePlayer;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.world.WorldServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** A JRMCore fusion of two players who both wear Potara becomes a Potara fusion, and ends with it. */
public class PotaraEarringFusionTest {
    private static SinglePlayer game;
    private static EntityPlayerMP partner;

    @BeforeClass
    public static void start() throws Exception {
        game = SinglePlayer.start(new File("potara-earring-fusion"));
        WorldServer world = game.server.func_71218_a(0);
        partner = new EntityPlayerMP(game.server, world, new GameProfile(UUID.randomUUID(), "Partner"));
        game.server.func_71203_ab().field_72404_b.add(partner);
        world.func_72838_d(partner);
    }

    /** The launcher ticks only its own player; the game ticks every player. */
    private static void run() {
        FMLCommonHandler.instance().bus().post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, partner));
        game.run("");
    }

    private static String hair(int rgb) {
        // All 56 colour slots get the same colour, so the red and blue codes differ in every slot.
        int[] colours = new int[56];
        Arrays.fill(colours, rgb);
        return HairColorHelper.createShareableHairColorCode(colours);
    }

    private static void fuse(EntityPlayerMP p, String record, boolean on) {
        // The record holds two player names and a time, as written below; an empty record with the
        // effect off ends the fusion.
        JRMCoreH.StusEfcts(10, p, on);
        DataUtils.nbt(p, "pres").func_74778_a("jrmcFuzion", record);
    }

    @Test
    public void completedFusionWithPotaraOnBothBlendsHairAndSyncsUntilItEnds() {
        String red = hair(0xFF0000), blue = hair(0x0000FF);
        HairColorRetriever.saveExtendedHairColor(game.player, red);
        HairColorRetriever.saveExtendedHairColor(partner, blue);
        // Slot 0 of the first player's extra inventory gets Potara; the partner gets one only
        // later, in slot 1.
        DBCAPlayerEProperties.get(game.player).inventory.func_70299_a(0, new ItemStack(ItemsDBCUtils.potara_green));

        // Only the leader wears Potara: the JRMCore fusion stays a plain one.
        fuse(game.player, "Player,Partner,100", true);
        fuse(partner, "Player,Partner,100", true);
        run();
        assertFalse(DBCAPlayer.get(game.player).PotaraFusion);
        assertEquals(red, HairColorRetriever.getHairColorCode(game.player));

        DBCAPlayerEProperties.get(partner).inventory.func_70299_a(1, new ItemStack(ItemsDBCUtils.potara_green));
        run();
        // Once Potara applies, the record's time is replaced with PotaraTime * 12 on both players.
        String fused = "Player,Partner," + DBCAConfig.PotaraTime * 12;
        for (EntityPlayerMP p : new EntityPlayerMP[] {game.player, partner}) {
            assertTrue(DBCAPlayer.get(p).PotaraFusion);
            assertEquals(fused, JRMCoreH.getString(p, "jrmcFuzion"));
            assertTrue(DBCAClientData.isPotaraFusion(p.func_70005_c_()));
        }
        String blend = HairColorRetriever.getHairColorCode(game.player);
        assertEquals(blend, HairColorRetriever.getHairColorCode(partner));
        // The shared code must be a mix: equal for both players and different from either
        // original.
        assertNotEquals(red, blend);
        assertNotEquals(blue, blend);

        // JRMCore ends the fusion: flags cleared, hair restored, clients told.
        fuse(game.player, "", false);
        fuse(partner, "", false);
        run();
        assertFalse(DBCAPlayer.get(partner).PotaraFusion);
        assertFalse(DBCAClientData.isPotaraFusion("Player"));
        assertFalse(DBCAClientData.isPotaraFusion("Partner"));
        // Both players get their own colours back once the fusion ends.
        assertEquals(red, HairColorRetriever.getHairColorCode(game.player));
        assertEquals(blue, HairColorRetriever.getHairColorCode(partner));
    }
}
