package RalveNor.JRMCore.race;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

import RalveNor.JRMCore.JRMCore;
import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.mod_JRMCore;
import RalveNor.JRMCore.server.config.dbc.JGConfigDBCGoD;
import RalveNor.JRMCore.server.config.dbc.JGConfigUltraInstinct;

public class RaceManagerTest {
    /** JRMCore's pre-init as MixinModJRMCore_PreLoad wraps it: init() at its head, postConfigInit() at its tail. */
    private static void jrmcorePreInit() {
        RaceManager.init();
        new mod_JRMCore().PreLoad(null);
        RaceManager.postConfigInit();
    }

    @Test
    public void bioAndroidAndGreysianJoinJrmcoreTablesAtSixAndSeven() throws Exception {
        jrmcorePreInit();
        jrmcorePreInit(); // a second pre-init grows nothing
        assertArrayEquals(new String[] {"Human", "Saiyan", "Half-Saiyan", "Namekian", "Arcosian", "Majin", "BioAndroid", "Greysian"}, JRMCoreH.Races);
        assertEquals(8, JRMCoreH.RACES);
        assertEquals(Arrays.asList("JRMC", "DBC", "DBC", "DBC", "DBC", "DBC", "DBC", "DBC"), Arrays.asList(JRMCoreH.RaceAllow));
        assertEquals(Arrays.asList("H", "H", "H", "A", "A", "A", "A", "A"), Arrays.asList(JRMCoreH.RaceCanHaveHair));
        assertEquals(Arrays.asList("Perfection", "LimitBreaker"), Arrays.asList(JRMCoreH.vlblRSklsNms).subList(6, 8));
        for (String[][] names : new String[][][] {JRMCoreH.trans, JRMCoreH.TransNms, JRMCoreH.TransNmsM}) {
            assertEquals(8, names.length);
            assertEquals("display.bioandroid.larva", names[6][0]);
            assertEquals(Arrays.asList("display.greysian.base", "display.greysian.calm", "display.greysian.emotions_unleashed",
                    "display.greysian.full_emotions", "display.greysian.god"), Arrays.asList(names[7]));
        }
        Field descend = JRMCoreH.class.getDeclaredField("transformationDescendToFormID");
        descend.setAccessible(true);
        byte[][] descendTo = (byte[][]) descend.get(null);
        assertEquals(8, descendTo.length);
        assertArrayEquals(new byte[] {0, 0, 1, 2, 3, 4, 5, 6, 7, 0, 0}, descendTo[6]);

        assertArrayEquals(new int[] {0xBBC741, 0x5C8E3D, 0x243024, 0xC84757}, JRMCoreH.defbodycols[0][6]);
        assertEquals(8, JRMCoreH.defbodycols[0].length);
        assertEquals(0xFA0101, JRMCoreH.defeyecols[0][6]);
        assertArrayEquals(new int[] {1, 4, 1, 1, 1, 2}, JRMCoreH.customSknLimits[6]);
        assertEquals(3, JRMCoreH.customSknLimitsBCP[6]);
        assertArrayEquals(new int[] {3500, 7500, 15000, 30000, 60000, 90000, 120000, 240000}, JRMCoreH.DBCRacialSkillTPCost[6]);
        assertArrayEquals(new int[] {15}, JRMCoreH.DBCRacialSkillMindCost[6]);
        assertEquals(8, JRMCoreH.DBCRacialSkillTPCost.length);

        for (Object[] perRace : new Object[][] {JRMCoreConfig.KaiokenFormHealthCost, JRMCoreConfig.AttibuteBonusPerRacialSkill, JRMCore.configDir_formMastery})
            assertEquals(8, perRace.length);
        for (float[] perRace : new float[][] {JRMCoreConfig.TPGainRateRace, JRMCoreConfig.TPGainRace, JRMCoreConfig.MysticDamMulti, JRMCoreH.TransKaiDrainRace})
            assertEquals(8, perRace.length);
        // The new races earn TP at the default rate and have no mystic override.
        assertEquals(1f, JRMCoreConfig.TPGainRace[6], 0f);
        assertEquals(1f, JRMCoreConfig.TPGainRateRace[7], 0f);
        assertEquals(-1f, JRMCoreConfig.MysticDamMulti[6], 0f);
        assertEquals(1f, JGConfigDBCGoD.CONFIG_GOD_ATTRIBUTE_MULTI_RACE[6], 0f);
        assertEquals(1f, JGConfigDBCGoD.CONFIG_GOD_ATTRIBUTE_MULTI_RACE[7], 0f);
        for (float[] row : JGConfigUltraInstinct.CONFIG_UI_ATTRIBUTE_MULTI_RACE) assertEquals(1f, row[7], 0f);
        assertArrayEquals(new float[] {1.5f, 1.5f, 1f, 1.5f, 1f, 1f}, JRMCoreH.TransGreyStBnP[1], 0f);
    }
}
