// Stand-in for CustomNPCs: SubGuiInterface, a screen opened over another one (draws nothing).
package noppes.npcs.client.gui.util;

public abstract class SubGuiInterface extends GuiNPCInterface {
    /**
     * Empty here; CustomNPCs' close hands control back to the parent screen.
     */
    public void close() {}
}
