// Stand-in for DBC: its config values (plain static defaults).
package RalveNor.DragonBC.common;

public class DBCConfig {
    public static double cnfKDd = 1.0D;
    public static double cnfKDc = 1.0D;
    public static double cnfKFc = 1.0D;
    public static double cnfKFd = 1.0D;
    public static double cnfKCsd = 1.0D;
    public static double cnfKCsc = 1.0D;
    public static double cnfKBld = 1.0D;
    public static double cnfKBlc = 1.0D;
    public static double cnfKIc = 1.0D;
    public static double cnfKId = 1.0D;
}
