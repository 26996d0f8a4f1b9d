/*
 * Runs Mind Unleashed through the packet path in one shared single-player game. toggle() sends the
 * packet as the client would, runs the game once and returns that run's chat. DBCAClientData shows
 * the reserve and active flag synced to the client. The first test follows a Greysian with 100 MND
 * through drain, regeneration and loss of the race. The second calls the Handler directly for a
 * separate player and reads its chat log.
 */
package com.zendarel.dbcadditions.packets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mojang.authlib.GameProfile;
import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.data.ability.DBCAMindUnleashed;
import com.zendarel.dbcadditions.utils.DataUtils;

import RalveNor.JRMCore.JRMCoreH;
import cpw.mods.fml.common.launcher.SinglePlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;

/** Mind Unleashed, toggled by the client's packet and run on the server's player tick. */
public class DBUPacketMindUnleashedToggleTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        game = SinglePlayer.start(new File("mind-unleashed"));
    }

    private static List<String> toggle() {
        DBUPackets.sendToServer(new DBUPacketMindUnleashedToggle());
        return game.run("");
    }

    @Test
    public void aGreysianSpendsItsMndReserveWhileActiveAndRegainsItWhenOff() {
        EntityPlayerMP player = game.player;
        // Race byte 7 is the Greysian race. It grants skill entry "aa0", which the client holds
        // after one run.
        JRMCoreH.setByte(7, player, "jrmcRace");
        // The reserve's maximum follows MND: 100 here, 3 in the second test.
        DBCAAttributes.set(player, DBCAAttribute.MND, BigInteger.valueOf(100));
        game.run("");
        assertEquals("aa0", DataUtils.getDBCASkills(game.mc.field_71439_g));
        // Turning on takes 5 MND at once: 100 − 5 = 95.
        assertEquals("[Mind Unleashed active: drains 5 MND/s. Reserve: 95/100. Press again to turn it off.]",
                toggle().toString());
        assertTrue(DBCAClientData.mindUnleashedActive);
        for (int i = 0; i < 4; i++) game.run("");
        // One more 5 MND drain has come due over four runs: 95 − 5 = 90.
        assertEquals(BigInteger.valueOf(90), DBCAClientData.mindUnleashedCurrent);
        assertEquals("[Mind Unleashed is off. MND is regenerating.]", toggle().toString());
        assertFalse(DBCAClientData.mindUnleashedActive);
        for (int i = 0; i < 4; i++) game.run("");
        // While off, the reserve regains 5 over the same four runs: 90 + 5 = 95.
        assertEquals(BigInteger.valueOf(95), DBCAClientData.mindUnleashedCurrent);

        // Turned on again before the race change, so the next checks show that leaving the race
        // stops it.
        toggle();
        JRMCoreH.setByte(0, player, "jrmcRace");
        game.run("");
        assertFalse(DBCAMindUnleashed.isActive(player));
        // Leaving the race also takes "aa0" off the client's list.
        assertEquals("", DataUtils.getDBCASkills(game.mc.field_71439_g));
    }

    /** A second player's toggles, handled as the network hands them to the server. */
    @Test
    public void refusesOtherRacesAndAShortReserve() {
        // A second player with a random UUID on the same server, so its race and MND are kept
        // apart from game.player's.
        WorldServer world = game.server.func_71218_a(0);
        EntityPlayerMP other = new EntityPlayerMP(game.server, world, new GameProfile(UUID.randomUUID(), "Other"));
        game.server.func_71203_ab().field_72404_b.add(other);
        world.func_72838_d(other);
        DBUPacketMindUnleashedToggle.Handler handler = new DBUPacketMindUnleashedToggle.Handler();

        // No race set yet: refused, chat entry 0.
        handler.onServerSide(other, new DBUPacketMindUnleashedToggle());
        JRMCoreH.setByte(7, other, "jrmcRace");
        // 3 MND is under the 5 the toggle takes, so even a full reserve of 3/3 is refused; that
        // refusal is chat entry 1.
        DBCAAttributes.set(other, DBCAAttribute.MND, BigInteger.valueOf(3));
        handler.onServerSide(other, new DBUPacketMindUnleashedToggle());
        assertFalse(DBCAMindUnleashed.isActive(other));
        assertEquals("\u00a7cMind Unleashed is only available to Greysians.", other.chatLog.get(0).func_150260_c());
        assertEquals("\u00a7cNot enough MND. Reserve: 3/3.", other.chatLog.get(1).func_150260_c());
    }
}
