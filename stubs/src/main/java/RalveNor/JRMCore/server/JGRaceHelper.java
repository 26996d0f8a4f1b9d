// Stand-in for JRMCore: JGRaceHelper, per-race lookups (the same plain defaults for every race id).
package RalveNor.JRMCore.server;

public class JGRaceHelper {
    public static String raceColor(int race) { return "f"; }

    public static boolean canColorHair(int race) { return false; }

    public static int defaultHairColor(int race) { return 0; }

    public static int defaultAuraColor(int race) { return 0xFFFFFF; }

    public static float[] sizesHeight(int race) { return new float[]{1.0F}; }

    public static float[] sizesWidth(int race) { return new float[]{1.0F}; }

    public static double[] attrBPPSF(int race) { return new double[]{0D}; }

    public static boolean isBlocked(int race) { return false; }
}
