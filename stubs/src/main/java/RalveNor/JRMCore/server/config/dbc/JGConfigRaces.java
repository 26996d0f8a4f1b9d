// Stand-in for JRMCore: the DBC races config (plain static defaults; [race][class][attribute] for the six native races).
package RalveNor.JRMCore.server.config.dbc;

public class JGConfigRaces {
    public static boolean CONFIG_MAJIN_ENABLED = true;
    public static boolean CONFIG_MAJIN_ABSORPTION_ENABLED = true;
    public static boolean CONFIG_MAJIN_ABSORPTON_MULTIPLIES_BONUS_ATTRIBUTE_MULTIPLIERS = false;
    public static float[] CONFIG_MAJIN_ABSORPTON_ATTRIBUTE_MULTI = {1f, 1f, 1f, 1f, 1f, 1f};
    public static float[][][] CONFIG_RACES_ATTRIBUTE_MULTI = new float[6][3][6];

    static {
        for (float[][] race : CONFIG_RACES_ATTRIBUTE_MULTI) for (float[] cls : race) java.util.Arrays.fill(cls, 1f);
    }
}
