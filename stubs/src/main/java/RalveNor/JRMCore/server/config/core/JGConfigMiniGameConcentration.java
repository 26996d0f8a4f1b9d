// Stand-in for JRMCore: the concentration mini-game config (plain static defaults).
package RalveNor.JRMCore.server.config.core;

public class JGConfigMiniGameConcentration {
    public static boolean TPGainOn = true;
    public static float TPMultiplier = 1.0F;
    public static int TPDailyLimit = 1000;
    public static float TPlimitIncreasesWithPlayerLevel = 0.0F;
}
