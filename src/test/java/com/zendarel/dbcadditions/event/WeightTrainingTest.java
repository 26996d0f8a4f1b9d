/*
 * Starts its own game and gives the player CON 5 and a JRMCore weight item set up with "100" by
 * addItemWeightStats. The weight goes into the ExtendedPlayer inventory, and the game is then
 * ticked to see how much TP is paid. With the class's formula that is 100 / (5 x 20) = 1 TP a
 * tick, so a window of 60 to 100 ticks pays 60 to 100 TP.
 */
package com.zendarel.dbcadditions.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;

import org.junit.Test;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.utils.DBCATp;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.i.ExtendedPlayer;
import RalveNor.JRMCore.items.ItemWeight;
import cpw.mods.fml.common.launcher.SinglePlayer;
import net.minecraft.item.ItemStack;

/** Wearing a training weight earns TP each 60 to 100 tick window: weight / (CON x 20) a tick. */
public class WeightTrainingTest {
    @Test
    public void aWornWeightEarnsTpAfterAWindow() throws Exception {
        SinglePlayer game = SinglePlayer.start(new File("weight-training"));
        DBCAAttributes.set(game.player, DBCAAttribute.CON, BigInteger.valueOf(5));
        ItemStack weight = new ItemStack(new ItemWeight());
        JRMCoreH.addItemWeightStats(weight, "100");
        ExtendedPlayer.get(game.player).inventory.func_70299_a(0, weight);
        // One tick arms the window, then 1 TP a tick is paid when the window closes.
        for (int i = 0; i < 60; i++) game.tick();
        // No window can have closed after 60 ticks. The 45 further ticks bring the total to 105,
        // which covers the arming tick plus the longest window of 100.
        assertEquals(BigInteger.ZERO, DBCATp.getBig(game.player));
        for (int i = 0; i < 45; i++) game.tick();
        long earned = DBCATp.getBig(game.player).longValue();
        assertTrue("earned " + earned, earned >= 60 && earned <= 100);
    }
}
