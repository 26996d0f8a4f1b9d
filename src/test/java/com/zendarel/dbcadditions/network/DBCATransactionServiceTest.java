/*
 * Tests DBCATransactionService.spendForAttribute through a running single-player game whose config
 * caps attributes at 100. Each request is built the way the server handler is described: it
 * encodes mode and attribute into one byte and decodes it again. It resyncs on refusal and runs
 * one game step, keeping the chat lines it produced. Assertions then compare attribute values and
 * TP on the server player and the client player, and the price against DBCAUpgradeCost for the
 * accepted number of points.
 */
package com.zendarel.dbcadditions.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.network.DBCATransactionService.Result;
import com.zendarel.dbcadditions.utils.DBCATp;
import com.zendarel.dbcadditions.utils.DBCAUpgradeCost;

import cpw.mods.fml.common.launcher.SinglePlayer;
import net.minecraft.entity.player.EntityPlayer;

public class DBCATransactionServiceTest {
    /**
     * 10^30 TP, far beyond the range of a long, so the purchase must go through the BigInteger
     * paths.
     */
    private static final BigInteger RICH = new BigInteger("1000000000000000000000000000000");
    private static SinglePlayer game;
    private static List<String> chat;

    @BeforeClass
    public static void start() throws Exception {
        File dir = new File("attribute-purchase");
        new File(dir, "config").mkdirs();
        FileWriter cfg = new FileWriter(new File(dir, "config/dbcadditions.cfg"));
        // The cap of 100 is what makes DEX clamp at 100 and WILL refuse at 100 in the tests below.
        cfg.write("\"General\" {\n    S:\"Attribute Cap\"=100\n}\n");
        cfg.close();
        game = SinglePlayer.start(dir);
    }

    /**
     * JRMCore's handleUpgrade(data, player) on the server, as MixinJRMCorePacHanSAttributeWrites
     * replaces it: data is mode * 6 + attribute, mode n asks for 10^n points.
     */
    private static Result upgrade(int mode, DBCAAttribute attribute) throws InterruptedException {
        // Each helper call waits past the throttle so consecutive tests and steps are not refused
        // as too fast.
        Thread.sleep(110); // the service rejects requests closer than 100 ms
        // The byte cast then & 0xFF keeps the packet's unsigned value; with attribute id 0 and
        // mode 1, raw is 6, so raw % 6 returns id 0 and raw / 6 returns mode 1, which asks for 10
        // points.
        int raw = (byte) (mode * 6 + attribute.getId()) & 0xFF;
        Result result = DBCATransactionService.spendForAttribute(game.player, raw % 6, DBCAUpgradeCost.stepsBigForMode(raw / 6));
        // On any refusal the full TP and attribute state is sent again, so the client is brought
        // back in line with the server even though nothing changed.
        if (result != Result.SUCCESS) {
            DBCATPSyncManager.sendFull(game.player);
            DBCAAttributeSyncManager.sendFull(game.player, game.player);
        }
        // Runs one step so queued packets and messages arrive; the chat lines are kept for the
        // refusal assertions.
        chat = game.run("");
        return result;
    }

    /**
     * The price depends on all attribute values, so callers pass the array captured before the
     * purchase.
     */
    private static BigInteger cost(BigInteger[] all, long steps) {
        return DBCAUpgradeCost.attributeUpgradeCostBigForSteps(all, BigInteger.valueOf(steps));
    }

    private static void assertSynced(DBCAAttribute attribute, long value, BigInteger tp) {
        EntityPlayer client = game.mc.field_71439_g;
        assertEquals(BigInteger.valueOf(value), DBCAAttributes.get(game.player, attribute));
        assertEquals(BigInteger.valueOf(value), DBCAAttributes.get(client, attribute));
        assertEquals(tp, DBCATp.getBig(game.player));
        assertEquals(tp, DBCATp.getBig(client));
    }

    @Test
    public void buysPointsWithBigTpAndSyncsTheClient() throws Exception {
        game.run("/dbcatp set " + RICH);
        DBCAAttributes.set(game.player, DBCAAttribute.STR, BigInteger.valueOf(30));
        BigInteger[] before = DBCAAttributes.getAll(game.player);
        BigInteger spent = DBCAAttributes.getTrainingPointsSpent(game.player);
        assertEquals(Result.SUCCESS, upgrade(1, DBCAAttribute.STR));
        BigInteger price = cost(before, 10);
        assertTrue(price.signum() > 0);
        // STR goes from 30 to 40 because mode 1 asks for 10 points, and both players must show TP
        // lowered by exactly the price.
        assertSynced(DBCAAttribute.STR, 40, RICH.subtract(price));
        assertEquals(spent.add(price), DBCAAttributes.getTrainingPointsSpent(game.player));
    }

    @Test
    public void aRequestPastTheLimitIsClampedAndChargedForTheAcceptedPoints() throws Exception {
        game.run("/dbcatp set " + RICH);
        DBCAAttributes.set(game.player, DBCAAttribute.DEX, BigInteger.valueOf(60));
        BigInteger[] before = DBCAAttributes.getAll(game.player);
        assertEquals(Result.SUCCESS, upgrade(2, DBCAAttribute.DEX));
        // Proves the two prices differ, so charging for all 100 requested points instead of the 40
        // accepted would fail the next assertion.
        assertNotEquals(cost(before, 40), cost(before, 100));
        // DEX 60 plus the 100 points asked by mode 2 is clamped to the cap of 100, so only 40
        // points are bought and paid for.
        assertSynced(DBCAAttribute.DEX, 100, RICH.subtract(cost(before, 40)));
    }

    @Test
    public void refusalsAnswerAndChangeNothing() throws Exception {
        game.run("/dbcatp set " + RICH);
        DBCAAttributes.set(game.player, DBCAAttribute.WILL, BigInteger.valueOf(100));
        // Mode 0 asks for one point, which is refused because WILL already sits at the cap.
        assertEquals(Result.AT_CAP, upgrade(0, DBCAAttribute.WILL));
        assertEquals(Arrays.asList("WILL is already at the maximum allowed level."), chat);
        assertSynced(DBCAAttribute.WILL, 100, RICH);

        game.run("/dbcatp set 5");
        DBCAAttributes.set(game.player, DBCAAttribute.CON, BigInteger.valueOf(10));
        // Priced before the request for the 10 points mode 1 asks, so the chat text can be matched
        // exactly.
        BigInteger price = cost(DBCAAttributes.getAll(game.player), 10);
        assertEquals(Result.INSUFFICIENT_TP, upgrade(1, DBCAAttribute.CON));
        assertEquals(Arrays.asList("Not enough TP to raise CON (requires " + price + " TP)."), chat);
        assertSynced(DBCAAttribute.CON, 10, BigInteger.valueOf(5));

        game.run("/dbcatp set " + RICH);
        // This helper call sleeps first and succeeds, raising CON from 10 to 11.
        assertEquals(Result.SUCCESS, upgrade(0, DBCAAttribute.CON));
        // Called directly with no sleep, so it lands inside the 100 ms window and CON stays at 11.
        assertEquals("a second request within 100 ms", Result.INVALID,
                DBCATransactionService.spendForAttribute(game.player, DBCAAttribute.CON.getId(), BigInteger.ONE));
        assertEquals(BigInteger.valueOf(11), DBCAAttributes.get(game.player, DBCAAttribute.CON));
    }
}
