/*
 * Runs /dbcatp get, set, add and spend in one game that also has a second player, Steve. It
 * compares the balance stored on the server player with the one read from the client player, and
 * checks the earned and spent totals in DBCAAttributes. Amounts stay BigInteger throughout, are
 * written with suffixes such as B, and are abbreviated in replies. Each test sets its own starting
 * balance first because all the tests share one player.
 */
package com.zendarel.dbcadditions.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mojang.authlib.GameProfile;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.utils.DBCATp;

import cpw.mods.fml.common.launcher.SinglePlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;

public class TpCommandTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        game = SinglePlayer.start(new File("tp-command"));
        WorldServer world = game.server.func_71218_a(0);
        EntityPlayerMP steve = new EntityPlayerMP(game.server, world, new GameProfile(UUID.randomUUID(), "Steve"));
        game.server.func_71203_ab().field_72404_b.add(steve);
        world.func_72838_d(steve);
    }

    /** The balance the player's client was sent. */
    private static BigInteger clientTp() {
        // The balance is read from the client-side player, so a match with the server value shows
        // that the sync arrived.
        return DBCATp.getBig(game.mc.field_71439_g);
    }

    @Test
    public void getReportsTheSenderOrTheNamedPlayer() {
        game.run("/dbcatp set 7B");
        List<String> chat = game.run("/dbcatp get");
        // Only the start of the line is fixed, because the earned and spent totals depend on what
        // earlier tests did.
        assertTrue(chat.toString(), chat.size() == 1 && chat.get(0).startsWith("Player TP: 7B  (earned "));
        // Steve has never been given TP, so all three figures read 0.
        assertEquals(Arrays.asList("Steve TP: 0  (earned 0  spent 0)"), game.run("/dbcatp get Steve"));
    }

    @Test
    public void setStoresAnExactBalanceBeyondLongAndSyncsIt() {
        BigInteger big = new BigInteger("123456789012345678901234567890");
        List<String> chat = game.run("/dbcatp set " + big);
        // The 30-digit value is abbreviated as 123Oc 456Sp in the reply but is stored and synced
        // exactly.
        assertEquals("Set Player TP to 123Oc 456Sp.", chat.get(0));
        assertEquals(big, DBCATp.getBig(game.player));
        assertEquals(big, clientTp());
        // Setting 0 checks that a zero balance is also sent to the client.
        game.run("/dbcatp set 0");
        assertEquals(BigInteger.ZERO, clientTp());
    }

    @Test
    public void addRaisesBalanceAndEarnedTotal() {
        game.run("/dbcatp set 1B");
        // The earned total is read before the add, so the check holds whatever earlier tests
        // added.
        BigInteger earned = DBCAAttributes.getTrainingPointsEarned(game.player);
        assertEquals("Added 5B to Player (now 6B).", game.run("/dbcatp add 5B").get(0));
        // 1B plus 5B gives 6000000000 on the client, and the earned total rises by exactly the 5B
        // added.
        assertEquals(BigInteger.valueOf(6000000000L), clientTp());
        assertEquals(earned.add(BigInteger.valueOf(5000000000L)), DBCAAttributes.getTrainingPointsEarned(game.player));
    }

    @Test
    public void spendLowersBalanceAndRaisesSpentTotal() {
        game.run("/dbcatp set 6B");
        // Spending 2B from 6B leaves 4000000000, and the spent total rises by exactly 2B.
        BigInteger spent = DBCAAttributes.getTrainingPointsSpent(game.player);
        assertEquals("Spent 2B from Player (remaining 4B).", game.run("/dbcatp spend 2B").get(0));
        assertEquals(BigInteger.valueOf(4000000000L), clientTp());
        assertEquals(spent.add(BigInteger.valueOf(2000000000L)), DBCAAttributes.getTrainingPointsSpent(game.player));
    }

    @Test
    public void errorsAnswerAndChangeNothing() {
        game.run("/dbcatp set 4B");
        BigInteger spent = DBCAAttributes.getTrainingPointsSpent(game.player);
        String usage = "/dbcatp <get> [player] | /dbcatp <set|add|spend> <amount> [player]";
        // Each pair is a command and its only reply. A missing or unknown subcommand and a missing
        // amount give the usage line, while negative and fractional amounts, unknown players and
        // overspending each have their own message.
        String[][] cases = {
                {"/dbcatp", usage}, {"/dbcatp give 5", usage}, {"/dbcatp add", usage},
                {"/dbcatp add -5", "Amount must be non-negative."},
                {"/dbcatp add 2.5T", "'2.5T' is not a valid amount."},
                {"/dbcatp add 5 Nobody", "commands.generic.player.notFound"},
                {"/dbcatp get Nobody", "commands.generic.player.notFound"},
                {"/dbcatp spend 5B", "Player only has 4B TP, not enough for 5B."}};
        for (String[] c : cases) assertEquals(c[0], Arrays.asList(c[1]), game.run(c[0]));
        // None of the failures changed the 4B balance or the spent total.
        assertEquals(BigInteger.valueOf(4000000000L), DBCATp.getBig(game.player));
        assertEquals(spent, DBCAAttributes.getTrainingPointsSpent(game.player));
    }
}
