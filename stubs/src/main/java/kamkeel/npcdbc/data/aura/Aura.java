// Stand-in for NPCDBC: Aura, a custom aura with its display.
package kamkeel.npcdbc.data.aura;

public class Aura {
    public AuraDisplay display = new AuraDisplay();
}
