// Stand-in for JRMCore: client-side battle power values.
package RalveNor.JRMCore;

public class JRMCoreHC {
    public static long BPC_ME;
    public static long BPC_ME2;
}
