// Stand-in for NPCDBC: EnumAuraTypes3D, the 3D aura kinds with their manual colour.
package kamkeel.npcdbc.constants.enums;

public enum EnumAuraTypes3D {
    Base(-1, false), UI(-1, false), SaiyanGod(-1, false), GoD(-1, false);

    private final int color;
    private final boolean blue;

    EnumAuraTypes3D(int color, boolean blue) {
        this.color = color;
        this.blue = blue;
    }

    public static boolean isBlue(EnumAuraTypes3D type) { return type != null && type.blue; }

    public static int getManualAuraColor(EnumAuraTypes3D type, boolean alt) { return type == null ? -1 : type.color; }
}
