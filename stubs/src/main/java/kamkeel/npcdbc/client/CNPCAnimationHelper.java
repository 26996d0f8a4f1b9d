// Stand-in for NPCDBC: CNPCAnimationHelper, first-person limb rendering (draws nothing).
package kamkeel.npcdbc.client;

public class CNPCAnimationHelper {
    public static void renderLimbs() {}
}
