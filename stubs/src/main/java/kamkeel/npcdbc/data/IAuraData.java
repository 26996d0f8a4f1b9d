// Stand-in for NPCDBC: IAuraData, what an aura reads from its owner's data.
package kamkeel.npcdbc.data;

public interface IAuraData {
    void useStencilBuffer(boolean use);

    int getState();

    int getActiveAuraColor();

    int getAuraColor();

    int getDBCColor();
}
