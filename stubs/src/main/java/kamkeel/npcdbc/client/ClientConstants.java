// Stand-in for NPCDBC: ClientConstants, client render state flags.
package kamkeel.npcdbc.client;

public class ClientConstants {
    public static boolean renderingGUI;
}
