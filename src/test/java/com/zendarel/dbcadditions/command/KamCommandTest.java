/*
 * Runs /kam form giveid and /kam form clear in one game whose player is made Bio-Android at
 * startup. After each command it checks the DBCA form id, JRMCore's jrmcState byte and the
 * client's DBCAClientData.currentDBAForm. Form 28 is reported as perfect and sets jrmcState to 3,
 * and clear returns all three values to 0.
 */
package com.zendarel.dbcadditions.command;

import static org.junit.Assert.assertEquals;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.utils.DataUtils;

import cpw.mods.fml.common.launcher.SinglePlayer;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class KamCommandTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        game = SinglePlayer.start(new File("kam-command"));
        JRMCoreH.setByte(6, game.player, "jrmcRace"); // Bio-Android: its stages also set the native state
    }

    @Test
    public void giveidEntersTheFormAndClearLeavesIt() {
        assertEquals(Arrays.asList("Assigned form perfect (28) to Player"), game.run("/kam form giveid Player 28"));
        assertEquals(28, DataUtils.getDBCAStateId(game.player));
        assertEquals(3, JRMCoreH.getByte(game.player, "jrmcState"));
        assertEquals(28, DBCAClientData.currentDBAForm);

        assertEquals(Arrays.asList("Cleared DBCA form for Player"), game.run("/kam form clear Player"));
        assertEquals(0, DataUtils.getDBCAStateId(game.player));
        assertEquals(0, JRMCoreH.getByte(game.player, "jrmcState"));
        assertEquals(0, DBCAClientData.currentDBAForm);
    }

    @Test
    public void badIdsAndShortLinesAreAnsweredAndChangeNothing() {
        // Form 26 is entered first so the refused commands can be seen to leave it in place. The
        // test clears it at the end so the other test starts with no form.
        game.run("/kam form giveid Player 26");
        // A non-numeric id and an unknown id each get their own reply. A missing id and an unknown
        // action both get the usage line, and the FORM subcommand is matched regardless of case.
        assertEquals(Collections.singletonList("Invalid form id: 2x"), game.run("/kam form giveid Player 2x"));
        assertEquals(Collections.singletonList("Form ID not found: -28"), game.run("/kam form giveid Player -28"));
        assertEquals(Collections.singletonList("/kam form giveid <player> <id>"), game.run("/kam form giveid Player"));
        assertEquals(Collections.singletonList("/kam form giveid <player> <id>"), game.run("/kam FORM swap Player 28"));
        assertEquals(26, DataUtils.getDBCAStateId(game.player));
        game.run("/kam form clear Player");
    }
}
