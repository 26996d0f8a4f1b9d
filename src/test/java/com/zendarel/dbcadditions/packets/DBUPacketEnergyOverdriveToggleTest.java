/*
 * Drives Cellular Overdrive through the mod's packet path inside one running single-player game.
 * toggle() sends the packet as the client would and runs the game once, so the server handles it
 * and the chat from that run comes back as strings. DBCAClientData then shows what reached the
 * client. The first test follows a Bio-Android from 12 EN through activation, drain, forced
 * shutdown and cooldown. The second calls the packet's Handler directly for a separate player and
 * reads that player's chat log. Both tests share the static game, so state one leaves on
 * game.player stays for the other.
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
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.data.ability.DBCAAbsorptionProgress;
import com.zendarel.dbcadditions.data.ability.DBCAEnergyOverdrive;

import RalveNor.JRMCore.JRMCoreH;
import cpw.mods.fml.common.launcher.SinglePlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;

/** Cellular Overdrive, toggled by the client's packet and drained on the server's player tick. */
public class DBUPacketEnergyOverdriveToggleTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        game = SinglePlayer.start(new File("energy-overdrive"));
    }

    /**
     * The tests compare the returned list as the whole chat of that one run, so it must hold the
     * reply to this toggle and nothing else.
     */
    private static List<String> toggle() {
        DBUPackets.sendToServer(new DBUPacketEnergyOverdriveToggle());
        return game.run("");
    }

    @Test
    public void paysEnergyEachSecondUntilItRunsOutThenCoolsDown() {
        // Race byte 6 passes the Bio-Android check; the second test shows a toggle made before the
        // race is set being refused.
        JRMCoreH.setByte(6, game.player, "jrmcRace");
        game.run("/dbcaenergy give 12");
        assertEquals("[Cellular Overdrive active: +20% melee, +15% defense, +15% WIL. Drains 5 EN/s. Press again to turn it off.]",
                toggle().toString());
        // Activation pays 5 EN at once: 12 − 5 = 7.
        assertEquals(BigInteger.valueOf(7), DBCAAbsorptionProgress.energy(game.player));
        // The client flag is already set, so the sync arrives in the same run as the server's
        // handling.
        assertTrue(DBCAClientData.energyOverdriveActive);
        for (int i = 0; i < 4; i++) game.run("");
        // One 5 EN drain has come due over these runs: 7 − 5 = 2.
        assertEquals(BigInteger.valueOf(2), DBCAAbsorptionProgress.energy(game.player));
        // The next drain finds 2 EN, under the 5 it needs, so the ability shuts off. Chat is
        // gathered over four runs because the test doesn't pin which run prints the notice, and
        // the exact list shows no other message appears.
        List<String> chat = game.run("");
        for (int i = 0; i < 3; i++) chat.addAll(game.run(""));
        assertEquals("[Cellular Overdrive turned off: not enough EN. Cooldown started.]", chat.toString());
        assertFalse(DBCAClientData.energyOverdriveActive);
        // The cooldown counts in ticks; requiring only more than 1100 leaves room for ticks
        // already spent since it started.
        assertTrue(DBCAClientData.energyOverdriveCooldownTicks > 1100);
        // At 20 ticks a second the remaining time reads as 60 or 59 seconds depending on the ticks
        // elapsed, so the regex accepts both.
        assertTrue(toggle().toString().matches("\\[Cellular Overdrive is on cooldown: (60|59) s remaining\\.\\]"));
    }

    /** A second player's toggles, handled as the network hands them to the server. */
    @Test
    public void refusesOtherRacesAndShortEnergyAndCoolsDownWhenTurnedOff() {
        // A second player with a fresh random UUID on the same server, so its race and energy
        // start apart from game.player's.
        WorldServer world = game.server.func_71218_a(0);
        EntityPlayerMP other = new EntityPlayerMP(game.server, world, new GameProfile(UUID.randomUUID(), "Other"));
        game.server.func_71203_ab().field_72404_b.add(other);
        world.func_72838_d(other);
        // Calling the handler directly applies each toggle at once, with no game.run between
        // calls.
        DBUPacketEnergyOverdriveToggle.Handler handler = new DBUPacketEnergyOverdriveToggle.Handler();

        // The race is not yet byte 6, so this first toggle is refused; that refusal is chat entry
        // 0.
        handler.onServerSide(other, new DBUPacketEnergyOverdriveToggle());
        JRMCoreH.setByte(6, other, "jrmcRace");
        // 4 EN is one short of the 5 needed: refused, chat entry 1, still inactive.
        DBCAAbsorptionProgress.setEnergy(other, BigInteger.valueOf(4));
        handler.onServerSide(other, new DBUPacketEnergyOverdriveToggle());
        assertFalse(DBCAEnergyOverdrive.isActive(other));
        // Exactly 5 EN is enough, and activation takes all of it, leaving 0.
        DBCAAbsorptionProgress.setEnergy(other, BigInteger.valueOf(5));
        handler.onServerSide(other, new DBUPacketEnergyOverdriveToggle());
        assertTrue(DBCAEnergyOverdrive.isActive(other));
        assertEquals(BigInteger.ZERO, DBCAAbsorptionProgress.energy(other));
        // Turning it off by hand also starts the cooldown, the same as running out.
        handler.onServerSide(other, new DBUPacketEnergyOverdriveToggle());
        assertFalse(DBCAEnergyOverdrive.isActive(other));
        assertTrue(DBCAEnergyOverdrive.cooldownTicks(other) > 1100);
        // Entry 2, the activation message, is not checked. The leading section-sign codes are
        // Minecraft colour codes: red for refusals and yellow for the turn-off notice.
        assertEquals("\u00a7cOnly Bio-Androids can use Cellular Overdrive.", other.chatLog.get(0).func_150260_c());
        assertEquals("\u00a7cYou need at least 5 EN to activate Cellular Overdrive.", other.chatLog.get(1).func_150260_c());
        assertEquals("\u00a7eCellular Overdrive is off; cooldown started.", other.chatLog.get(3).func_150260_c());
    }
}
