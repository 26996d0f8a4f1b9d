/*
 * Checks the reset sync from server to client in one shared single-player game. The test changes
 * client-side config values, sends DBUPacketResetData to its own player and runs the game once.
 * Afterwards the config must equal the H-prefixed host values by value without sharing arrays.
 * Races must be fresh objects rather than the built-in ones, and the skill registry must be empty
 * while lookups still resolve.
 */
package com.zendarel.dbcadditions.packets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.races.DBCARace;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.utils.DataUtils;

import RalveNor.JRMCore.JRMCoreH;
import cpw.mods.fml.common.launcher.SinglePlayer;

/** The server's reset sync: the client's registries and racial settings go back to the host's. */
public class DBUPacketResetDataTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        game = SinglePlayer.start(new File("reset-data"));
    }

    @Test
    public void restoresHostRacesAndRacialSettingsAsCopies() {
        // Changed first so the reset has something to undo.
        DBCAConfig.HumanMaxRacial = 9;
        DBCAConfig.SaiyanTPCosts = new BigInteger[] {BigInteger.TEN};
        DBUPackets.sendToClient(new DBUPacketResetData(), game.player);
        game.run("");

        assertEquals(DBCAConfig.HHumanMaxRacial, DBCAConfig.HumanMaxRacial);
        assertArrayEquals(DBCAConfig.HSaiyanTPCosts, DBCAConfig.SaiyanTPCosts);
        // The restored array is a copy, not the host's array, so editing the client's costs can't
        // change the host's.
        assertNotSame(DBCAConfig.HSaiyanTPCosts, DBCAConfig.SaiyanTPCosts);
        assertEquals(2, DBCARaces.RACES.size());
        DBCARace bio = DBCARaces.getRace((byte) 6);
        assertNotSame(DBCARaces.BIO_ANDROID, bio);
        // Editing the restored race leaves BIO_ANDROID at 8, so no field is shared between the two
        // objects.
        bio.MaxRacial = 1;
        assertEquals(8, DBCARaces.BIO_ANDROID.MaxRacial);
        assertTrue(DBCASkills.SKILLS.isEmpty());

        // Race and skill reads still resolve after the reset (server and client share the statics).
        JRMCoreH.setByte(6, game.player, "jrmcRace");
        assertTrue(DataUtils.isBioAndroidRace(game.player));
        assertSame(DBCASkills.MindUnleashed, DBCASkills.getSkill(DBCASkills.MindUnleashed.getID()));
    }
}
