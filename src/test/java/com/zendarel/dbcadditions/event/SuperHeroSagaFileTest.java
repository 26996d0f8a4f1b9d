/*
 * Checks how the mod handles the saga file when the overworld loads. On a first load with no file
 * it writes the saga as JSON and registers the same object in JRMCoreM.missions; on later loads it
 * reads the file. A valid edited file replaces the registered entry, an unparsable file leaves the
 * generated saga registered and the file untouched, and loads of other dimensions do nothing. The
 * file sits in a working directory shared with other test classes, so it is deleted before the
 * game starts and again when the class finishes.
 */
package com.zendarel.dbcadditions.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import RalveNor.JRMCore.JRMCoreM;

import com.google.gson.Gson;

import cpw.mods.fml.common.launcher.SinglePlayer;

import java.io.File;

import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Super Hero saga: written to missions/dbcaDBSSH.json on the first world load, read on the next. */
public class SuperHeroSagaFileTest {
    private static final File SAGA = new File("missions", "dbcaDBSSH.json");
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        // Other test classes start worlds in the same working directory.
        SAGA.delete();
        game = SinglePlayer.start(new File("saga-file"));
    }

    /** Leaves no edited or broken saga behind for later classes in this working directory. */
    @AfterClass
    public static void removeSaga() {
        SAGA.delete();
    }

    /**
     * A fresh Gson turns the registered entry into text, so it can be compared with the file's
     * contents and equality means both hold the same saga.
     */
    private static String registered() {
        return new Gson().toJson(JRMCoreM.missions.get("dbcaDBSSH"));
    }

    private static void loadOverworldAgain() {
        // Fires the load event by hand instead of restarting the game, so each step sees the file
        // exactly as the test just left it.
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(game.server.func_71218_a(0)));
    }

    @Test
    public void firstLoadWritesTheSagaAndLaterLoadsReadTheFile() throws Exception {
        String written = FileUtils.readFileToString(SAGA, "UTF-8");
        assertTrue(written, written.contains("\"name\":\"Dragon Ball Super: Super Hero\""));
        assertTrue(written, written.contains("Cell Max"));
        assertEquals(written, registered());

        // An edited file wins on the next load.
        FileUtils.writeStringToFile(SAGA, written.replace("Dragon Ball Super: Super Hero", "Edited Saga"), "UTF-8");
        loadOverworldAgain();
        assertTrue(registered().contains("\"name\":\"Edited Saga\""));

        // An unreadable file leaves the generated saga registered and the file as it is.
        FileUtils.writeStringToFile(SAGA, "{ not json", "UTF-8");
        loadOverworldAgain();
        assertEquals(written, registered());
        assertEquals("{ not json", FileUtils.readFileToString(SAGA, "UTF-8"));

        // Other dimensions' loads do not touch the table.
        JRMCoreM.missions.remove("dbcaDBSSH");
        // The entry was removed just before, so its absence after dimension 98 starts shows that
        // this load did not register it again.
        DimensionManager.initDimension(98);
        assertFalse(JRMCoreM.missions.containsKey("dbcaDBSSH"));
    }
}
