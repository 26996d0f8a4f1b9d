/*
 * Runs /dbcaenergy as the operator player in one shared game. Players are made Bio-Android by
 * setting jrmcRace to 6 through JRMCoreH.setByte, and their stored energy is read back with
 * DBCAAbsorptionProgress.energy. Replies returned by game.run are compared as whole strings. They
 * cover amount suffixes, case-insensitive subcommands, refusals for other races, bad amounts and
 * unknown names, and the chat notice the target receives.
 */
package com.zendarel.dbcadditions.command;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.math.BigInteger;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mojang.authlib.GameProfile;
import com.zendarel.dbcadditions.data.ability.DBCAAbsorptionProgress;

import RalveNor.JRMCore.JRMCoreH;
import cpw.mods.fml.common.launcher.SinglePlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;

/** /dbcaenergy get|give, typed by the operator player. */
public class DBCAEnergyCommandTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        game = SinglePlayer.start(new File("energy-command"));
    }

    /**
     * Registers a new player with a random UUID in the server's player list and in world 0, so the
     * command can find it by name. Each call makes a distinct player.
     */
    private static EntityPlayerMP join(String name) {
        WorldServer world = game.server.func_71218_a(0);
        EntityPlayerMP p = new EntityPlayerMP(game.server, world, new GameProfile(UUID.randomUUID(), name));
        game.server.func_71203_ab().field_72404_b.add(p);
        world.func_72838_d(p);
        return p;
    }

    @Test
    public void givesAndReportsABioAndroidsEnergy() {
        JRMCoreH.setByte(6, game.player, "jrmcRace");
        // 2K is read as 2000. The next give uses lowercase 1k and the uppercase subcommand GIVE,
        // and brings the total to 3000.
        assertEquals("[Gave 2K EN to Player. Total: 2K EN.]", game.run("/dbcaenergy give 2K").toString());
        assertEquals("[Gave 1K EN to Player. Total: 3K EN.]", game.run("/dbcaenergy GIVE 1k").toString());
        assertEquals("[Player has 3K EN.]", game.run("/dbcaenergy get").toString());
        assertEquals(BigInteger.valueOf(3000), DBCAAbsorptionProgress.energy(game.player));
    }

    @Test
    public void refusesOtherRacesBadAmountsAndUnknownPlayersAndTellsTheTarget() {
        EntityPlayerMP human = join("Human");
        EntityPlayerMP bio = join("Bio");
        JRMCoreH.setByte(6, bio, "jrmcRace");
        assertEquals("[Human is not a Bio-Android; their energy was not changed.]",
                game.run("/dbcaenergy give 10 Human").toString());
        assertEquals("[Human is not a Bio-Android; their energy was not changed.]",
                game.run("/dbcaenergy get Human").toString());
        // The refused give left the human's energy at zero.
        assertEquals(BigInteger.ZERO, DBCAAbsorptionProgress.energy(human));
        // An amount that doesn't parse and an amount of zero are each rejected with their own
        // message.
        assertEquals("[Invalid amount: ten]", game.run("/dbcaenergy give ten Bio").toString());
        assertEquals("[Amount must be greater than zero.]", game.run("/dbcaenergy give 0 Bio").toString());
        String usage = "[Usage: /dbcaenergy get [player] | /dbcaenergy give <amount> [player]]";
        assertEquals(usage, game.run("/dbcaenergy give").toString());
        // An unknown subcommand gets the same usage line as a give with no amount.
        assertEquals(usage, game.run("/dbcaenergy take 5").toString());
        assertEquals("[commands.generic.player.notFound]", game.run("/dbcaenergy get Nobody").toString());

        assertEquals("[Gave 7 EN to Bio. Total: 7 EN.]", game.run("/dbcaenergy give 7 Bio").toString());
        // The target's first chat line is the notice, with the same amount and total as the
        // sender's reply.
        assertEquals("\u00a7aYou received 7 EN. Total: 7 EN.", bio.chatLog.get(0).func_150260_c());
    }
}
