/*
 * Starts a single-player game with npcdbc listed in FML's mod index, so the custom race profiles
 * are registered along with their NPCDBC form mirrors. It then checks those mirrors and the
 * profile lookups.
 */
package com.zendarel.dbcadditions.data.races;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendarel.dbcadditions.data.forms.DBCAForms;

import RalveNor.JRMCore.JRMCoreH;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.ModContainer;
import cpw.mods.fml.common.launcher.SinglePlayer;
import kamkeel.npcdbc.controllers.FormController;
import kamkeel.npcdbc.data.form.Form;

/** The custom race profiles the main class registers at init, as the NPCDBC bridge and the mixins read them. */
public class DBCACustomRacesTest {
    private static SinglePlayer game;

    @BeforeClass
    public static void start() throws Exception {
        // Added to the index before the game starts, so startup sees npcdbc listed.
        Loader.instance().getIndexedModList().put("npcdbc", new ModContainer() {
            public String getModId() { return "npcdbc"; }
            public String getVersion() { return "stand-in"; }
            public File getSource() { return null; }
        });
        game = SinglePlayer.start(new File("custom-races"));
    }

    @Test
    public void npcdbcMirrorsOfRaceStagesCarryTheirProfilesBodyTypeAndRace() {
        // NPCDBC mirrors sit at id 30000 plus the DBCA form id.
        Form perfect = (Form) FormController.getInstance().get(30000 + DBCAForms.Perfect.getID());
        assertTrue(perfect.display.bodyType, perfect.display.bodyType.startsWith("bioandroid:"));
        assertEquals(6, perfect.getRace());
        Form calm = (Form) FormController.getInstance().get(30034); // greysian_calm
        assertEquals("greysian:30", calm.display.bodyType);
        assertEquals(7, calm.getRace());
    }

    @Test
    public void lookupsByPlayerRaceFormRaceAndBodyType() {
        // Race bytes 7 and 6 belong to the two custom profiles; 1 has none, so byPlayer gives
        // null.
        JRMCoreH.setByte(7, game.player, "jrmcRace");
        assertSame(DBCARaces.GREYSIAN, DBCACustomRaceProfile.byPlayer(game.player).dbcaRace);
        JRMCoreH.setByte(1, game.player, "jrmcRace");
        assertNull(DBCACustomRaceProfile.byPlayer(game.player));
        assertSame(DBCARaces.BIO_ANDROID, DBCACustomRaceProfile.byFormRace(6).dbcaRace);
        // byBodyType finds the race 7 profile from Greysian:31 although the mirror's body type is
        // greysian:30, so neither the letter case nor the number after the colon has to match.
        assertSame(DBCACustomRaceProfile.byDbcaRace((byte) 7), DBCACustomRaceProfile.byBodyType("Greysian:31"));
        assertEquals(2, DBCACustomRaceProfile.registeredCount());
    }
}
