// Stand-in for NPCDBC: JRMCoreLabel, a label with a format string (draws nothing).
package kamkeel.npcdbc.client.gui.dbc;

public class JRMCoreLabel {
    private String displayFormat;
    private String display;

    public JRMCoreLabel(String displayFormat) { this.displayFormat = displayFormat; }
}
