// Stand-in for JRMCore: the in-game overlay (draws nothing).
package RalveNor.JRMCore;

public class JRMCoreGui {
    public void renderActionMenu() {}
}
