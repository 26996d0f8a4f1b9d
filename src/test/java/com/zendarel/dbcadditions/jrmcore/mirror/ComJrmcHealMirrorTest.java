/*
 * Runs /jrmcheal through the real command path in a game started by Launch.launch, reaching every
 * class by name through Launch.classLoader with reflection. start() writes a config that raises
 * the attribute cap, sets the race and power-type bytes, lifts all attributes with /jrmca, then
 * sets CON and SPI so the body, ki and stamina maxima sit at 2B. Each test heals all first so the
 * pools start full. The tests check that BigInteger amounts with suffixes such as B and T are
 * added and clamped between 0 and the maximum, and that bad input only produces messages.
 */
package com.zendarel.dbcadditions.jrmcore.mirror;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import net.minecraft.launchwrapper.Launch;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * /jrmcheal from the start: JRMCore's command, which MixinComJrmcHealBig hands to handleHealBig. The
 * game runs in the launch class loader, so its classes are reached by name.
 */
public class ComJrmcHealMirrorTest {
    /** A Majin with CON and SPI at 2B: body, ki and stamina top out at 2B. */
    private static final BigInteger MAX = BigInteger.valueOf(2000000000L);
    private static Object game;
    private static Object player;

    @BeforeClass
    public static void start() throws Exception {
        File dir = new File("jrmc-heal");
        new File(dir, "config").mkdirs();
        FileWriter cfg = new FileWriter(new File(dir, "config/dbcadditions.cfg"));
        // The cap of 10000000000 is above the int range; the first test reads STR back as exactly
        // that value after /jrmca set all max.
        cfg.write("\"General\" {\n    S:\"Attribute Cap\"=10000000000\n}\n");
        cfg.close();
        game = Launch.launch("start", File.class, dir);
        player = game.getClass().getField("player").get(game);
        call("RalveNor.JRMCore.JRMCoreH", "setByte", 5, player, "jrmcRace");
        call("RalveNor.JRMCore.JRMCoreH", "setByte", 1, player, "jrmcPwrtyp");
        // JRMCore's /jrmca, whose "set all max" MixinComJrmca_LiftStatCap turns into the attribute cap.
        run("/jrmca set all max");
        setAttribute("CON", 2000000000L);
        setAttribute("SPI", 2000000000L);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object attribute(String name) throws Exception {
        // The raw Class cast lets Enum.valueOf take a class loaded by name, and loading it through
        // Launch.classLoader gives the enum the game itself uses.
        return Enum.valueOf((Class) Class.forName("com.zendarel.dbcadditions.attributes.DBCAAttribute", true, Launch.classLoader), name);
    }

    private static void setAttribute(String name, long value) throws Exception {
        call("com.zendarel.dbcadditions.attributes.DBCAAttributes", "set", player, attribute(name), BigInteger.valueOf(value));
    }

    /**
     * Looks for a public method with this name and argument count and invokes it statically. An
     * IllegalArgumentException from a mismatched overload moves on to the next candidate, and
     * NoSuchMethodException means none of them took the arguments.
     */
    private static Object call(String owner, String name, Object... args) throws Exception {
        for (Method m : Class.forName(owner, true, Launch.classLoader).getMethods()) {
            if (!m.getName().equals(name) || m.getParameterTypes().length != args.length) continue;
            try {
                return m.invoke(null, args);
            } catch (IllegalArgumentException otherOverload) {
                // the next method of this name
            }
        }
        throw new NoSuchMethodException(owner + "." + name);
    }

    @SuppressWarnings("unchecked")
    private static List<String> run(String line) throws Exception {
        // The game's run method returns the lines the command answered with, and the tests compare
        // them as a list.
        return (List<String>) game.getClass().getMethod("run", String.class).invoke(game, line);
    }

    private static List<String> heal(String... args) throws Exception {
        StringBuilder line = new StringBuilder("/jrmcheal");
        for (String arg : args) line.append(' ').append(arg);
        return run(line.toString());
    }

    private static void assertPools(long body, long ki, long stamina) throws Exception {
        assertEquals("body", BigInteger.valueOf(body), call("com.zendarel.dbcadditions.utils.DBCAHealth", "getCurBody", player));
        assertEquals("ki", BigInteger.valueOf(ki), call("com.zendarel.dbcadditions.utils.DBCAKi", "getCurKi", player));
        assertEquals("stamina", BigInteger.valueOf(stamina), call("com.zendarel.dbcadditions.utils.DBCAStamina", "getCurStamina", player));
    }

    @Test
    public void healsByBigAmountsClampedToTheMaximum() throws Exception {
        assertEquals("/jrmca set all max", BigInteger.valueOf(10000000000L),
                call("com.zendarel.dbcadditions.attributes.DBCAAttributes", "get", player, attribute("STR")));
        assertEquals(Arrays.asList("Updated all for Player to maximum."), heal("all"));
        assertPools(2000000000L, 2000000000L, 2000000000L);
        // The mod's BigInteger body of 2B is kept beside this JRMCore int.
        assertEquals("JRMCore's int keeps the safe int cap", 1073741823, call("RalveNor.JRMCore.JRMCoreH", "getInt", player, "jrmcBdy"));
        // Body -9T from 2B clamps to 0, and then +1B gives 1B. Energy -5T then +9T ends at 2B, and
        // stamina -4B clamps to 0. These are the three values checked below.
        assertEquals(Arrays.asList("Updated body for Player by -9T."), heal("body", "-9T"));
        assertEquals(Arrays.asList("Updated body for Player by 1B."), heal("body", "1B"));
        heal("energy", "-5T", "Player");
        assertEquals(Arrays.asList("Updated energy for Player by 9T."), heal("energy", "9T", "Player"));
        heal("stamina", "-4B");
        assertPools(1000000000L, 2000000000L, 0L);
    }

    @Test
    public void bodyAndEnergyDeltasForANamedPlayer() throws Exception {
        heal("all");
        // Two leading amounts change body and then energy: 2B - 1B = 1B, and 2B - 1.5B = 500M,
        // shown as "-1B 500M". Stamina stays at MAX.
        assertEquals(Arrays.asList("Adjusted Body by -1B and Energy by -1B 500M for Player."), heal("-1B", "-1500000000", "Player"));
        assertPools(1000000000L, 500000000L, MAX.longValue());
        // +9T clamps body at the 2B maximum, and an energy delta of 0 leaves it at 500M.
        heal("9T", "0", "Player");
        assertPools(2000000000L, 500000000L, MAX.longValue());
    }

    @Test
    public void errorsAnswerAndChangeNothing() throws Exception {
        heal("all");
        List<String> usage = Arrays.asList("Usage: /jrmcheal <energy|body|stamina|food|all> [amount] [player]",
                "Amounts accept negative BigInteger suffixes, e.g. /jrmcheal body -5B T or /jrmcheal -5B -5b T (Body, Energy).");
        assertEquals(usage, heal());
        assertEquals(usage, heal("mana", "5"));
        assertEquals(usage, heal("body", "1", "Player", "x"));
        assertEquals(Arrays.asList("Invalid amount. Use an integer with an optional suffix, such as -5B or 2T."), heal("body", "-1.5B"));
        // An unknown player gives the same answer in both the single-pool form and the
        // body-and-energy form.
        assertEquals(Arrays.asList("commands.generic.player.notFound"), heal("body", "-5", "Nobody"));
        assertEquals(Arrays.asList("commands.generic.player.notFound"), heal("-5", "-5", "Nobody"));
        // The pools are still full, so none of the failing calls changed anything.
        assertPools(2000000000L, 2000000000L, 2000000000L);
    }
}
