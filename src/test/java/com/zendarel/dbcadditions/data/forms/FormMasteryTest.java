/*
 * Gives the single-player character 1000 DEX, then writes different form-mastery strings and reads
 * the dex stat back. It reads first with no form and then with form 28 given by command. The
 * strings hold formId,level entries split by semicolons.
 */
package com.zendarel.dbcadditions.data.forms;

import static org.junit.Assert.assertEquals;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.stats.StatManager;

import cpw.mods.fml.common.launcher.SinglePlayer;

import java.io.File;
import java.math.BigInteger;

import org.junit.BeforeClass;
import org.junit.Test;

public class FormMasteryTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        game = SinglePlayer.start(new File("form-mastery"));
        DBCAAttributes.set(game.player, DBCAAttribute.DEX, BigInteger.valueOf(1000));
    }

    /**
     * Each call replaces the whole mastery string and saves it, so entries from a previous call
     * never carry over.
     */
    private static BigInteger dexWith(String masteries) {
        DBCAPlayer data = DBCAPlayer.get(game.player);
        data.formMasteries = masteries;
        data.saveNBTData();
        return StatManager.statByKey(game.player, "dex");
    }

    @Test
    public void masteryOfTheActiveFormRaisesItsMultiplier() {
        BigInteger base = dexWith("28,50");
        assertEquals(1000, base.intValue()); // no form: mastery has nothing to raise
        game.run("/kam form giveid Player 28"); // Perfect, x3
        try {
            assertEquals(base.multiply(BigInteger.valueOf(3)), dexWith(""));
            // Level 50 adds 0.5 to 1: x3 becomes x4.5.
            assertEquals(base.multiply(BigInteger.valueOf(45)).divide(BigInteger.TEN), dexWith("26,90;28,50"));
            // A damaged entry is skipped; levels are capped at 100.
            assertEquals(base.multiply(BigInteger.valueOf(6)), dexWith("28,x;28,250"));
            // Mastery of another form, or a negative level, changes nothing.
            assertEquals(base.multiply(BigInteger.valueOf(3)), dexWith("26,90"));
            assertEquals(base.multiply(BigInteger.valueOf(3)), dexWith("28,-5"));
        } finally {
            // Clears the form even when an assertion fails, so the no-form case holds again for
            // later runs in this game.
            game.run("/kam form clear Player");
        }
    }
}
