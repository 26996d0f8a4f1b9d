// Stand-in for NPCDBC: IAuraManagerGui, a screen that owns aura editors.
package kamkeel.npcdbc.client.gui.global.auras;

public interface IAuraManagerGui {
}
