// Stand-in for JRMCore: JRMCoreConfig, its config values as plain static fields with defaults (per-race arrays hold the six native races).
package RalveNor.JRMCore;

import net.minecraftforge.common.config.Configuration;

public class JRMCoreConfig {
    public static boolean DebugInfo = false;
    public static boolean lockon = true;
    public static boolean JRMCABonusOn = true;
    public static boolean ComTPNAC = true;
    public static boolean ComTPNAS = true;
    public static boolean ComTPNAO = true;
    public static String ssurl = "empty";
    public static int tmx = 1000;
    public static float atcm = 1.0F;
    public static int tpgn = 10;
    public static int StatPasDef = 25;
    public static int AttributeUpgradeCost_StartMinus = 0;
    public static int AttributeUpgradeCost_Min = 1;
    public static float[] AttributeUpgradeCost_AttributeMulti = {1f, 1f, 1f, 1f, 1f, 1f};
    public static float[] fusionAttributeMultis = {1f, 1f, 1f, 1f, 1f, 1f};
    public static float cnfPnchc = 1f;
    public static int mjn = 0;
    public static int lgnd = 0;
    public static boolean[] dat5695 = {true, true, true, true, true, true, true, true};
    public static double[][] dat5696 = {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}};
    public static double dat5699 = 1D;
    public static double dat5700 = 1D;
    public static float[] ArcosianPPDamMulti = {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    public static float[] ArcosianPPDamMultiPoint = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    public static String[] NON_RACIAL_FORMS = {"Kaioken", "Mystic", "UltraInstinct", "GodOfDestruction"};
    public static float[] TPGainRateRace = {1f, 1f, 1f, 1f, 1f, 1f};
    public static float[] cTPGainRateRace = {1f, 1f, 1f, 1f, 1f, 1f};
    public static float[] TPGainRace = {1f, 1f, 1f, 1f, 1f, 1f};
    public static float[] cTPGainRace = {1f, 1f, 1f, 1f, 1f, 1f};
    public static float[] MysticDamMulti = {1f, 1f, 1f, 1f, 1f, 1f};
    public static float[] cMysticDamMulti = {1f, 1f, 1f, 1f, 1f, 1f};
    public static float[][] KaiokenFormHealthCost = perRaceForms(1f);
    public static float[][] cKaiokenFormHealthCost = perRaceForms(1f);
    public static float[][] AttibuteBonusPerRacialSkill = perRaceForms(0f);
    public static float[][] cAttibuteBonusPerRacialSkill = perRaceForms(0f);

    /**
     * The Configuration is never read here, so every field keeps its default above, unlike
     * JRMCore, which loads these values from its config file; the double copy below is local and
     * is dropped on return.
     */
    public static void init(Configuration config) {
        double[][] AttibuteBonusPerRacialSkillFinals = new double[AttibuteBonusPerRacialSkill.length][];
        for (int i = 0; i < AttibuteBonusPerRacialSkillFinals.length; i++) {
            AttibuteBonusPerRacialSkillFinals[i] = new double[AttibuteBonusPerRacialSkill[i].length];
            for (int j = 0; j < AttibuteBonusPerRacialSkill[i].length; j++) AttibuteBonusPerRacialSkillFinals[i][j] = AttibuteBonusPerRacialSkill[i][j];
        }
    }

    private static float[][] perRaceForms(float v) {
        float[][] t = new float[JRMCoreH.trans.length][];
        for (int i = 0; i < t.length; i++) {
            t[i] = new float[JRMCoreH.trans[i].length + NON_RACIAL_FORMS.length];
            java.util.Arrays.fill(t[i], v);
        }
        return t;
    }
}
