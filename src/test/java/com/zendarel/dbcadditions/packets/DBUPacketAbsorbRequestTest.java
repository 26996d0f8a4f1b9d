/*
 * Covers absorption through the absorb key: the request packet, the server's per-tick drain and
 * reward, and the cooldown synced to the client. The first test spawns a mob near the
 * single-player player and runs game steps until the absorption ends, then checks the mob's value,
 * energy, TP and cooldowns. The second test sends requests from a second player straight to the
 * packet handler and compares the refusal chat lines in order. State is kept in static maps keyed
 * by player name, so each test uses its own name.
 */
package com.zendarel.dbcadditions.packets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.data.ability.AbilityData;
import com.zendarel.dbcadditions.data.ability.DBCAAbilities;
import com.zendarel.dbcadditions.data.ability.DBCAAbsorptionProgress;
import com.zendarel.dbcadditions.utils.DBCATp;

import RalveNor.DragonBC.common.Npcs.EntityDBC;
import RalveNor.JRMCore.JRMCoreH;
import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.launcher.SinglePlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.WorldServer;

/** Bio-Android absorption: the absorb key's request, the server's player tick, the client's sync. */
public class DBUPacketAbsorbRequestTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        game = SinglePlayer.start(new File("absorb-request"));
    }

    /**
     * Adds an EntityDBC to the player's world offset by 2 from the player, inside the 5-block
     * reach named in the refusal message.
     */
    private static EntityDBC mobNextTo(EntityPlayerMP player) {
        EntityDBC mob = new EntityDBC(player.field_70170_p);
        mob.func_70107_b(player.field_70165_t + 2, player.field_70163_u, player.field_70161_v);
        player.field_70170_p.func_72838_d(mob);
        return mob;
    }

    /**
     * Sends the key request for the player named Player, then runs one step and returns the chat
     * it produced.
     */
    private static List<String> absorbKey() {
        DBUPackets.sendToServer(DBUPacketAbsorbRequest.trigger("Player"));
        return game.run("");
    }

    @Test
    public void absorbsANearbyMobUntilDrainedAndPaysTheReward() {
        EntityPlayerMP player = game.player;
        // Race byte 6 is the one the server accepts for absorption; the refusal test shows any
        // other race is turned away.
        JRMCoreH.setByte(6, player, "jrmcRace");
        EntityDBC mob = mobNextTo(player);
        BigInteger tp = DBCATp.getBig(player);

        // A successful start sends no chat line.
        assertEquals("[]", absorbKey().toString());
        AbilityData data = DBCAAbilities.AbsorbingMap.get("Player");
        assertNotNull(data);
        assertEquals(mob.func_145782_y(), data.target);
        // After five steps the drain must be partway: the fraction is strictly between 0 and 1 and
        // the mob's value has dropped below 20.
        for (int i = 0; i < 5; i++) game.run("");
        assertTrue(data.confirmedFraction > 0 && data.confirmedFraction < 1);
        assertTrue(mob.func_110143_aJ() < 20);

        // Capped at 20 more steps so an absorption that never ends fails the assertion below
        // instead of looping forever.
        for (int i = 0; i < 20 && DBCAAbilities.isAbsorbing(player); i++) game.run("");
        assertFalse(DBCAAbilities.isAbsorbing(player));
        assertEquals(0.0F, mob.func_110143_aJ(), 0.0F);
        // A finished absorption yields energy 20 and 6 TP for this mob.
        assertEquals(BigInteger.valueOf(20), DBCAAbsorptionProgress.energy(player));
        assertEquals(tp.add(BigInteger.valueOf(6)), DBCATp.getBig(player));
        assertTrue(DBCAAbilities.coolingDown(player));
        // The client must have received the cooldown from the server, not only the server set it.
        assertTrue("client cooldown " + DBCAClientData.absorbCooldown, DBCAClientData.absorbCooldown > 0);
        assertEquals("[Absorption is still on cooldown.]", absorbKey().toString());
    }

    /** A second player's requests, handled as the network hands them to the server. */
    @Test
    public void refusesOtherRacesMissingTargetsAndCooldownAndStopsOnRequest() {
        WorldServer world = game.server.func_71218_a(0);
        EntityPlayerMP other = new EntityPlayerMP(game.server, world, new GameProfile(UUID.randomUUID(), "Other"));
        game.server.func_71203_ab().field_72404_b.add(other);
        world.func_72838_d(other);
        // Moves the second player away from the first test's spawn point, so no earlier mob is in
        // reach until one is spawned beside it.
        other.func_70107_b(100, 0, 100);
        DBUPacketAbsorbRequest.Handler handler = new DBUPacketAbsorbRequest.Handler();

        // Sent before the race is set, which gives the Bio-Android refusal; the next request, with
        // no mob nearby, gives the could-not-absorb refusal.
        handler.onServerSide(other, DBUPacketAbsorbRequest.trigger("Other"));
        JRMCoreH.setByte(6, other, "jrmcRace");
        handler.onServerSide(other, DBUPacketAbsorbRequest.trigger("Other"));
        assertFalse(DBCAAbilities.isAbsorbing(other));

        EntityDBC mob = mobNextTo(other);
        handler.onServerSide(other, DBUPacketAbsorbRequest.trigger("Other"));
        assertEquals(mob.func_145782_y(), DBCAAbilities.AbsorbingMap.get("Other").target);
        // A request with -1 and false stops the absorption early: the map entry is removed, the
        // cooldown starts, and no energy is gained.
        handler.onServerSide(other, new DBUPacketAbsorbRequest("Other", -1, false));
        assertNull(DBCAAbilities.AbsorbingMap.get("Other"));
        assertTrue(DBCAAbilities.coolingDown(other));
        assertEquals(BigInteger.ZERO, DBCAAbsorptionProgress.energy(other));
        handler.onServerSide(other, DBUPacketAbsorbRequest.trigger("Other"));
        assertFalse(DBCAAbilities.isAbsorbing(other));

        StringBuilder chat = new StringBuilder();
        // Joins every chat line sent to the second player with '|', so both the set and the order
        // of refusals are checked.
        for (IChatComponent line : other.chatLog) chat.append(line.func_150260_c()).append('|');
        // Only the three refusals appear; the successful start and the stop send no chat line.
        assertEquals("\u00a7cAbsorption is only available to Bio-Androids.|"
                + "\u00a7cCould not absorb: get within 5 blocks of a living NPC or mob (not a player). Also check the cooldown.|"
                + "\u00a7cAbsorption is still on cooldown.|", chat.toString());
    }
}
