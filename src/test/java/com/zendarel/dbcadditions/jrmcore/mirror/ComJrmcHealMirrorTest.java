package com.zendarel.dbcadditions.jrmcore.mirror;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCAStamina;

import RalveNor.JRMCore.JRMCoreH;
import cpw.mods.fml.common.launcher.SinglePlayer;

/** /jrmcheal as MixinComJrmcHealBig runs it: every call of JRMCore's ComJrmcHeal goes to handleHealBig. */
public class ComJrmcHealMirrorTest {
    /** A Majin (body x1.8, ki x1.2, ki power x1.5) with CON and SPI at 2B: 3.6B body, ki and stamina. */
    private static final BigInteger MAX = BigInteger.valueOf(3600000000L);
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        File dir = new File("jrmc-heal");
        new File(dir, "config").mkdirs();
        FileWriter cfg = new FileWriter(new File(dir, "config/dbcadditions.cfg"));
        cfg.write("\"General\" {\n    S:\"Attribute Cap\"=10000000000\n}\n");
        cfg.close();
        game = SinglePlayer.start(dir);
        JRMCoreH.setByte(5, game.player, "jrmcRace");
        JRMCoreH.setByte(1, game.player, "jrmcPwrtyp");
        DBCAAttributes.set(game.player, DBCAAttribute.CON, BigInteger.valueOf(2000000000L));
        DBCAAttributes.set(game.player, DBCAAttribute.SPI, BigInteger.valueOf(2000000000L));
    }

    private static List<String> heal(String... args) {
        ComJrmcHealMirror.handleHealBig(game.player, args);
        return game.run("");
    }

    private static void assertPools(long body, long ki, long stamina) {
        assertEquals("body", BigInteger.valueOf(body), DBCAHealth.getCurBody(game.player));
        assertEquals("ki", BigInteger.valueOf(ki), DBCAKi.getCurKi(game.player));
        assertEquals("stamina", BigInteger.valueOf(stamina), DBCAStamina.getCurStamina(game.player));
    }

    @Test
    public void healsByBigAmountsClampedToTheMaximum() {
        assertEquals(Arrays.asList("Updated all for Player to maximum."), heal("all"));
        assertPools(3600000000L, 3600000000L, 3600000000L);
        assertEquals("JRMCore's int keeps the int cap", Integer.MAX_VALUE, JRMCoreH.getInt(game.player, "jrmcBdy"));
        game.player.func_70606_j(5f);
        assertEquals(Arrays.asList("Updated body for Player by -9T."), heal("body", "-9T"));
        assertEquals("a drain leaves vanilla health alone", 5f, game.player.func_110143_aJ(), 0f);
        assertEquals(Arrays.asList("Updated body for Player by 3B."), heal("body", "3B"));
        assertEquals(20f, game.player.func_110143_aJ(), 0f);
        heal("energy", "-5T", "Player");
        assertEquals(Arrays.asList("Updated energy for Player by 9T."), heal("energy", "9T", "Player"));
        heal("stamina", "-4B");
        assertPools(3000000000L, 3600000000L, 0L);
    }

    @Test
    public void bodyAndEnergyDeltasForANamedPlayer() {
        heal("all");
        assertEquals(Arrays.asList("Adjusted Body by -1B and Energy by -2B 500M for Player."), heal("-1B", "-2500000000", "Player"));
        assertPools(2600000000L, 1100000000L, MAX.longValue());
        heal("9T", "0", "Player");
        assertPools(3600000000L, 1100000000L, MAX.longValue());
    }

    @Test
    public void errorsAnswerAndChangeNothing() {
        heal("all");
        List<String> usage = Arrays.asList("Usage: /jrmcheal <energy|body|stamina|food|all> [amount] [player]",
                "Amounts accept negative BigInteger suffixes, e.g. /jrmcheal body -5B T or /jrmcheal -5B -5b T (Body, Energy).");
        assertEquals(usage, heal());
        assertEquals(usage, heal("mana", "5"));
        assertEquals(usage, heal("body", "1", "Player", "x"));
        assertEquals(Arrays.asList("Invalid amount. Use an integer with an optional suffix, such as -5B or 2T."), heal("body", "-1.5B"));
        assertEquals(Arrays.asList("commands.generic.player.notFound"), heal("body", "-5", "Nobody"));
        assertEquals(Arrays.asList("commands.generic.player.notFound"), heal("-5", "-5", "Nobody"));
        assertPools(3600000000L, 3600000000L, 3600000000L);
    }
}
