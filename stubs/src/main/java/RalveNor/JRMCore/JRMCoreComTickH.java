// Stand-in for JRMCore: the common tick handler.
package RalveNor.JRMCore;

public class JRMCoreComTickH {
    public static boolean h;

    public static int T5yLLW(int value) { return Math.min(value, JRMCoreConfig.tmx); }
}
